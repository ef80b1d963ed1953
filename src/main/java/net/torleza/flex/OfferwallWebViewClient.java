/*
 * Keeps FlexOfferwall's pageLoaded flag in step with page loads: it is cleared when any page
 * starts and set when that page finishes. The finish is also the point where the loading indicator
 * is hidden.
 */
package net.torleza.flex;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OfferwallWebViewClient extends WebViewClient {

	private final FlexOfferwall offerwall;

	public OfferwallWebViewClient(FlexOfferwall offerwall) {
		this.offerwall = offerwall;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		offerwall.pageLoaded = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The flag is set before hideLoading, so touches are let through from the moment loading
		// ends.
		offerwall.pageLoaded = true;
		offerwall.hideLoading();
	}
}
