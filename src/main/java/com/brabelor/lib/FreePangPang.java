/*
 * Shows a web ad page full screen in a WebView and turns the page's JavaScript alerts into native
 * actions. onCreate reads intent extras and manifest meta-data, then writes cookies and a stored
 * ad-number list through setCookies. It then builds the start URL, configures the WebView and
 * loads it. Alerts whose text starts with the command token go to Utils, which parses and runs
 * them; other alerts and confirms become native dialogs. The inner WebViewClient records the last
 * started URL for onBackPressed, and onResume pushes back into the page any ad number that a
 * command stored.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabelor.R;

public class FreePangPang extends Activity {

	private WebView webView;
	private ProgressBar progressBar;

	private ProgressDialog progressDialog = null;
	/**
	 * Holds the dialog the chrome client showed most recently, so onDestroy can dismiss it; each
	 * new dialog replaces the reference, so only the latest one is dismissed there.
	 */
	private Dialog dialog = null;

	private Utils utils;

	/**
	 * URL of the last page whose load started, set in WebViewExtend.onPageStarted; it stays null
	 * until the first page begins loading, and onBackPressed then uses the default back handling.
	 */
	private String currentUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slide-in entrance animation; onPause sets the matching slide-out exit animation.
		overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);

		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.as2_sdk_ad_detail);

		progressBar = (ProgressBar) findViewById(R.id.as2_sdk_progress);
		webView = (WebView) findViewById(R.id.as2_sdk_webview);

		// Utils gets this activity as its context, so commands can start activities, show dialogs
		// and finish this screen; it gets the WebView so commands can call back into the page.
		utils = new Utils(this, getPackageManager(), webView);

		// These stay empty strings if the meta-data lookup below fails.
		String partner_id = "";
		String title_bar_color = "";
		String custID =
				getIntent().getStringExtra("com.brabelor.cust_id");
		String title_name =
				getIntent().getStringExtra("com.brabelor.title");
		String market =
				getIntent().getStringExtra("com.brabelor.market");
		boolean test =
				getIntent().getBooleanExtra("com.brabelor.test", false);
		boolean blind =
				getIntent().getBooleanExtra("com.brabelor.blind", false);
		LogUtil.logDebug("cust_id = " + custID);
		// Manifest meta-data supplies partner_id and title_bar_color; an app with no metaData
		// bundle reaches the NullPointerException handler below.
		try {
			ApplicationInfo info =
					getPackageManager().getApplicationInfo(
							getPackageName(), PackageManager.GET_META_DATA);
			partner_id = info.metaData.getString("partner_id");
			title_bar_color = info.metaData.getString("title_bar_color");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logError("Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			LogUtil.logError("Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		final String COOKIE_URL = "http://wall.adoffers.example";
		final String COOKIE_URL_DEV = "http://dev.wall.adoffers.example";
		String cookieUrl = test ? COOKIE_URL_DEV : COOKIE_URL;
		// Cookies are written before the first load so they go with the initial request; test mode
		// writes them for the dev host instead.
		setCookies(partner_id, cookieUrl);

		// If any encryption step below throws, fpp_url stays empty and an empty URL is loaded.
		String fpp_url = "";
		try {
			String enc_partner_id = AES_Util.encrypt(partner_id);
			custID = AES_Util.encrypt(custID);
			String key = AES_Util.encryptWithKey(partner_id, true);
			// Blind mode always uses a fixed user page; otherwise a non-empty detail URL extra
			// wins, and only without one is the partner index URL built from encrypted ids and
			// other parameters.
			if (blind){
				fpp_url = "http://wall.adoffers.example/2015/html/user.html";

			} else {

				String url_info = getIntent().getStringExtra("com.brabelor.det_url");
				LogUtil.logDebug("argDetUrl = " + url_info);
				if (TextUtils.isEmpty(url_info) == false) {
					// a detail url is loaded as given, without parameters
					fpp_url = url_info;
				} else {
					fpp_url = test ? "http://dev.wall.adoffers.example/partner/index.php?"
							:"http://wall.adoffers.example/partner/index.php?";
					// Values are joined by plain string concatenation, so a missing title or
					// market extra appears as the text null in the query.
					fpp_url += "pn=" + enc_partner_id
							+ "&key=" + key
							+ "&ci=" + custID
							+ "&ti=" + title_name
							+ "&sdk_ver=5.2.5"
							+ "&title_bar_color=" + title_bar_color
							+ "&market=" + market;
				}
			}

			LogUtil.logError("cust_id_enc=[" + custID + "]");
			LogUtil.logDebug("onCreate fpp_url: " + fpp_url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		// JavaScript must be on, because the page talks to native code through alert() and
		// javascript: URLs.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//Set Option
		webSettings.setSupportMultipleWindows(true);
		// Lets page scripts open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Together with setInitialScale(1) below, the page lays out at its viewport width and
		// starts zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setLoadsImagesAutomatically(true);

		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setInitialScale(1);

		// Geolocation permission data is kept in a private app directory named geolocation.
		webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());



		// The chrome client turns page dialogs into native ones and drives the progress bar; every
		// dialog it shows is stored in dialog for onDestroy.
		webView.setWebChromeClient(new WebChromeClient() {

			// Each request shows a prompt that cannot be cancelled; the answer goes to the
			// callback with retain set to false, so the page is asked again on its next request.
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				AlertDialog.Builder b = new AlertDialog.Builder(FreePangPang.this);
				b.setTitle("알림").setMessage(origin + "에서 위치 정보를 사용하려고 합니다. 허용하시겠습니까?")
						.setPositiveButton("허용", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("거부", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setCancelable(false);

				dialog = b.show();
			}

			// Returning true tells the WebView the alert was handled here; the JsResult must still
			// be confirmed, or the page's script stays blocked.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				// parseAppCommand fills utils.params from text of the form
				// app_cmd>key=value&key=value; executeCommand then acts on those params, and the
				// alert is confirmed at once with nothing shown.
				if (utils.parseAppCommand(message)) {
					LogUtil.logError("AppCommand: " + message);
					LogUtil.logError("AppCommand=[" + message + "]");
					utils.executeCommand();
					result.confirm();
				} else {

					AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
					b.setTitle("알림").setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
							.setCancelable(false);

					dialog = b.show();
				}

				return true;
			}

			// OK maps to confirm() and Cancel to cancel(), so the page's confirm() returns true or
			// false; the dialog cannot be cancelled, so one of the two buttons always resolves it.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				LogUtil.logDebug("message = " + message);
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle("알림").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(false);

				dialog = b.show();

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Feeds load progress from 0 to 100 into the layout's bar; onPageFinished hides
				// it.
				progressBar.setProgress(progress);
			}
		});

		// WebViewExtend keeps every navigation inside this WebView and tracks currentUrl.
		webView.setWebViewClient(new WebViewExtend());

		webView.requestFocus(View.FOCUS_DOWN);
		webView.loadUrl(fpp_url);
		
		Toast.makeText(webView.getContext(), "페이지 로딩 중입니다", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes FPP_ cookies for cookieUrl from intent extras and the manifest partner id, then
	 * appends this ad number to a pipe-separated list in default shared preferences. Each
	 * setCookie call adds one name=value pair, and a missing extra becomes the text null.
	 */
	private void setCookies(String partner_id, String cookieUrl){
		CookieManager cookieManager = CookieManager.getInstance();
		Intent data = getIntent();

		final String DOMAIN = cookieUrl;

		cookieManager.setCookie(DOMAIN, "FPP_Partner=" + partner_id);
		try {
			// If encryption fails, only the customer cookie is skipped; the remaining cookies are
			// still set.
			cookieManager.setCookie(DOMAIN, "FPP_CustID=" + AES_Util.encrypt(data.getStringExtra("com.brabelor.cust_id")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cookieManager.setCookie(DOMAIN, "FPP_PubIdx=" + data.getStringExtra("com.brabelor.pub_idx"));
		cookieManager.setCookie(DOMAIN, "FPP_Title=" + data.getStringExtra("com.brabelor.title"));
		cookieManager.setCookie(DOMAIN, "FPP_SdkVer=5.2.5");
		cookieManager.setCookie(DOMAIN, "FPP_UidNum=" + data.getStringExtra("com.brabelor.uid_num"));
		cookieManager.setCookie(DOMAIN, "FPP_Title_Color=" + data.getStringExtra("com.brabelor.title_color"));
		LogUtil.logDebug("bundle.getStringExtra(ARG_TITLE_COLOR) = "
				+ data.getStringExtra("com.brabelor.title_color"));

		// A missing ad_no extra defaults to -1, giving the cookie FreePP_AD_-1=1.
		int ad_no = data.getIntExtra("com.brabelor.ad_no", -1);
		cookieManager.setCookie(DOMAIN, "FreePP_AD_" + ad_no + "=1");


		// The list only grows: a stored 12| with ad_no 7 becomes 12|7|, and a -1 is appended the
		// same way.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String tempAdNo = preferences.getString("key_ad_no", "");
		tempAdNo += ad_no + "|";
		preferences.edit().putString("key_ad_no", tempAdNo).apply();
	}

	/**
	 * Dismisses the dialogs, then tears down the WebView and clears the static references in
	 * Utils, all before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (webView != null) {
			// Child views are removed before destroy(); the webView field keeps its reference
			// afterwards, so it must not be used after this point.
			webView.removeAllViews();
			webView.destroy();
		}
		if (utils != null) {
			// release() clears the static context and WebView that every Utils instance shares.
			utils.release();
		}

		super.onDestroy();
	}

	/**
	 * Leaves the activity when no page has started, when the current URL contains cpn_main.php, or
	 * when there is no history; otherwise it steps back in WebView history. For example, a page
	 * ending detail.php with history goes back, while one ending cpn_main.php?x=1 closes the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		LogUtil.logDebug("onBackPressed current_url:"+currentUrl);
		
		if (currentUrl != null) {
			int index = currentUrl.indexOf("cpn_main.php");
			if (index >= 0) {
				super.onBackPressed();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
		}

	}


	private class WebViewExtend extends WebViewClient {

		/**
		 * Loads every clicked URL in this same WebView and returns true, so no other app is asked
		 * to handle it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.logDebug("shouldOverrideUrlLoading fpp_url: " + url);
			view.loadUrl(url);
			return true;
		}

		/**
		 * Records the URL when its load starts, so onBackPressed decides on the page being shown.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (view != null) {
				LogUtil.logDebug("onPageStarted fpp_url: " + url);
				currentUrl = url;

				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LogUtil.logDebug("onLoadResource url: " + url);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			LogUtil.logDebug("onScaleChanged newScale: " + newScale);
		}

		/**
		 * The isShowing guard means a dialog that is already gone is not dismissed again.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtil.logDebug("onReceivedError description: " + description);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.logDebug("onPageFinished url:"+url);
			super.onPageFinished(view, url);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The bar is hidden after the first finished page and is not shown again by this
			// class, so later loads show no progress.
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the slide-out animation used as this activity leaves the screen.
	 */
	@Override
	protected void onPause() {
		overridePendingTransition(0 ,R.anim.slide_out_bottom);
		super.onPause();
	}

	/**
	 * A set_ad command stores an ad number in utils; on resume it is passed once to the page's
	 * setAdDone function and then cleared, so later resumes do not send it again. For example,
	 * ad_no 42 loads javascript:setAdDone(42);.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String ad_no = utils.getAdNo();

		if (TextUtils.isEmpty(ad_no) == false) {
			webView.loadUrl("javascript:setAdDone(" + ad_no + ");");
			utils.setAdNo("");
		}
	}
}
