/*
 * Lets the offerwall page's JavaScript check install state and app version, save a watch list and
 * start FlexInstallService, or close the offerwall. Only methods marked @JavascriptInterface can
 * be called from the page, and WebView calls them on its own background thread, not the main
 * thread.
 */
package net.torleza.flex;

import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The bridge the offerwall page calls (window.FlexBridge).
 */
public class OfferwallJavascriptInterface {

	private final FlexOfferwall offerwall;

	public OfferwallJavascriptInterface(FlexOfferwall offerwall) {
		this.offerwall = offerwall;
	}

	/** Y when the package is installed, N otherwise. */
	@JavascriptInterface
	public String checkInstalled(String packageName) {
		return FlexOfferwall.checkPackageInstalled(offerwall, packageName);
	}

	@JavascriptInterface
	public String appVersion() {
		return offerwall.getAPPVersion(offerwall);
	}

	/** Saves the packages to watch ("package:click key" entries) and starts the install check. */
	@JavascriptInterface
	public String autoCheck(String watchData) {
		// The list is saved before the service starts so the service's check reads the new value.
		// The page gets back whatever saveAutoCheck returns.
		String saved = FlexInstallService.saveAutoCheck(offerwall, watchData);
		offerwall.startService(new Intent(offerwall, FlexInstallService.class));
		return saved;
	}

	@JavascriptInterface
	public void close() {
		offerwall.finish();
	}
}
