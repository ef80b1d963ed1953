/*
 * Full-screen activity that shows an offerwall page. setupWebView builds a padded, transparent
 * layout holding a loading view and a WebView, checks connectivity, picks the page URL by runtime
 * permission state and POSTs the app, user and sub ids taken from the launching intent. The
 * JavaScript bridge, long-click, touch and page client objects each receive this activity, so they
 * can call back into it, for example through hideLoading and checkPackageInstalled. Key presses
 * and lifecycle events reach the page as fixed URLs from Strings, and the cache directory is
 * emptied on destroy.
 */
package net.torleza.flex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class FlexOfferwall extends Activity {

	// Static, so the value outlives instances and is read through getScreenMode. It is set only by
	// onConfigurationChanged and stays null until that first runs.
	private static String screenMode = null;
	public SharedPreferences.Editor prefsEditor;
	public SharedPreferences prefs;
	private static String tag = Strings.tag();
	public long elapsedTime;
	private WebView webView;
	// Request code matched in onRequestPermissionsResult.
	private final int permissionRequestCode = 100;
	public long timestamp;
	public boolean pageLoaded;
	private View loadingView = null;
	
    String postUrl = "";
    String postData = "";
    String extraUserId = "";
    String extraAppId = "";
    String extraSubId = "";

	String orientationMode = "";
    
	public static String getTag(){
		return(tag);	
	}
	
	public static String getScreenMode(){
		return(screenMode);
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "SimpleDateFormat", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup, including the network check and the page load, happens here rather than in
		// later lifecycle steps.
		setupWebView();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		
		if ( newIntent != null ) {
			extraUserId = newIntent.getStringExtra(Strings.userIdExtra());
			extraAppId = newIntent.getStringExtra(Strings.appIdExtra());
			extraSubId = newIntent.getStringExtra(Strings.subIdExtra());
	    	orientationMode = newIntent.getStringExtra(Strings.orientationExtra());
	    	// setupWebView reads getIntent() and overwrites the fields above from it, so this call
	    	// is what makes the new extras take effect.
	    	setIntent(newIntent);
		}
		
		// Builds a fresh layout and a new WebView, replacing the earlier content view.
		setupWebView();
	}
	
	private void setupWebView() {

    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	
		//여백이 생길때 정리해주는 코드
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		
		// A missing padding extra defaults to 0 pixels. The values go to setPaddingRelative, so
		// left and right act as start and end under the layout direction.
		top = getIntent().getIntExtra(Strings.topPaddingExtra(), 0);
		if(top == 0) {
			top = 0;
		}
		bottom = getIntent().getIntExtra(Strings.bottomPaddingExtra(), 0);
		if(bottom == 0) {
			bottom = 0;
		}
		left = getIntent().getIntExtra(Strings.leftPaddingExtra(), 0);
		if(left == 0) {
			left = 0;
		}
		right = getIntent().getIntExtra(Strings.rightPaddingExtra(), 0);
		if(right == 0) {
			right = 0;
		}

		// Only the landscape value selects landscape; null, empty or any other value gives
		// portrait.
		orientationMode = getIntent().getStringExtra(Strings.orientationExtra());
        if ( orientationMode != null ) {
        	if ( !orientationMode.equals("") ) {
			    if ( orientationMode.equals(Strings.landscapeOrientation()) ) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); /* 가로모드 */
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); /* 세로모드 */
				}
        	} else {
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); /* 세로모드 */
        	}
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); /* 세로모드 */
        }
        
		// The system-wide configuration is fed to onConfigurationChanged so that screenMode is set
		// before the page loads, without waiting for a real configuration change.
		Configuration config = Resources.getSystem().getConfiguration();
		
		onConfigurationChanged(config);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout rootLayout = new LinearLayout(FlexOfferwall.this);
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		rootLayout.setPaddingRelative(left, top, right, bottom);
		setContentView(rootLayout);
		
		//Loading.
		loadingView = new View(this);
		loadingView.setLayoutParams(params);
		// Both children are MATCH_PARENT in a vertical layout, so the loading view, added first,
		// takes the whole height. The WebView only gets space once hideLoading sets the loading
		// view to GONE.
		rootLayout.addView(loadingView);
		
		showLoading();
		
		webView = new WebView(FlexOfferwall.this);
    	webView.setLayoutParams(params);
    	webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setMinimumHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(webView);
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// History and cache are cleared and session cookies removed, so each build starts without
		// state from an earlier page; persistent cookies are kept.
		webView.clearHistory();
		webView.clearCache(true);
		webView.clearView();
		
		// createInstance must come before CookieSyncManager.getInstance() below, which throws if
		// no instance exists.
		CookieSyncManager.createInstance(FlexOfferwall.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
    	cookieManager.removeSessionCookie();
    	CookieSyncManager.getInstance().sync();
    	
    	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	webView.getSettings().setDomStorageEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	
    	// The bridge holds this activity, and page script reaches it under the name from Strings.
    	webView.addJavascriptInterface(new OfferwallJavascriptInterface(this), Strings.javascriptInterfaceName());
        webView.setOnLongClickListener(new OfferwallLongClickListener(this)); 
        webView.setOnTouchListener(new OfferwallTouchListener(this));
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These settings exist from Jelly Bean on; turning them off stops file URLs from
            // reading other files or other origins.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
         }
        webView.setWebViewClient(new OfferwallWebViewClient(this));

    	postUrl = "";
    	postData = "";
    	
    	extraUserId = getIntent().getStringExtra(Strings.userIdExtra());
    	extraAppId = getIntent().getStringExtra(Strings.appIdExtra());
    	extraSubId = getIntent().getStringExtra(Strings.subIdExtra());
		
   		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
   		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
   		NetworkInfo.DetailedState wifiState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
   		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
   		// The network counts as up when Wi-Fi has a nonzero IP and is connected or still obtaining
   		// an address, or else when mobile reports connected. For example, Wi-Fi with IP 0 and no
   		// mobile connection gives the no value.
   		String netCondition=(wifiInfo.getIpAddress() != 0 && (wifiState == NetworkInfo.DetailedState.CONNECTED || wifiState == NetworkInfo.DetailedState.OBTAINING_IPADDR)) ? Strings.yes() : (mobileState != null && mobileState.isConnected()) ? Strings.yes() : Strings.no();
   		if ( netCondition.equals(Strings.no()) ) {
			Toast.makeText(getApplicationContext(), Strings.networkErrorMessage(), Toast.LENGTH_SHORT).show();
   			// finish() only schedules the close, so execution continues to the postUrl call below
   			// with postUrl still empty.
   			finish();
   		} else {
   			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0 이상에서만 동작
				// The restricted page is chosen only when both permissions are missing; holding
				// either one selects the normal page. Below Marshmallow there are no runtime
				// grants, so the normal page is always used.
				if(checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
					postUrl = Strings.restrictedOfferwallUrl();
				} else {
					postUrl = Strings.offerwallUrl();
				}
			} else {
				postUrl = Strings.offerwallUrl();
			}
			
   			// A missing or empty app id shows a message and finishes while postData stays empty.
   			// The user and sub ids below may still be appended.
   			if ( extraAppId != null ) {
   				if ( !extraAppId.equals("") ) {
					postData = Strings.appIdParam() + extraAppId;
   				} else {
   					Toast.makeText(getApplicationContext(), Strings.missingAppIdMessage(), Toast.LENGTH_SHORT).show();
	   	   			finish();
   				}
   			} else {
   				Toast.makeText(getApplicationContext(), Strings.missingAppIdMessage(), Toast.LENGTH_SHORT).show();
   	   			finish();	
   			}
   			
   			// A separator is added only when postData already has content. With app id A1, user U2
   			// and sub S3 the body is appIdParam+A1, separator, userIdParam+U2, separator,
   			// subIdParam+S3.
   			if ( ( extraUserId != null ) && ( !extraUserId.equals("") ) ) {
				if ( ( postData != null ) && ( !postData.equals("") ) ) postData = postData + Strings.paramSeparator();
				postData = postData + Strings.userIdParam() + extraUserId;
			}
			if ( ( extraSubId != null ) && ( !extraSubId.equals("") ) ) {
				if ( ( postData != null ) && ( !postData.equals("") ) ) postData = postData + Strings.paramSeparator();
				postData = postData + Strings.subIdParam() + extraSubId;
			}
   			
   		}

   		// getBytes uses the platform default charset to form the POST body.
   		webView.postUrl(postUrl, postData.getBytes());
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case permissionRequestCode :
			// Two results are read. PERMISSION_DENIED is -1, so a negative value means denial, and
			// both branches finish the activity after their message.
			if (grantResults[0] < 0 || grantResults[1] < 0) {      
				Toast.makeText(FlexOfferwall.this, Strings.permissionDeniedMessage(), Toast.LENGTH_SHORT).show();
	   			finish();
			} else {         
				Toast.makeText(FlexOfferwall.this, Strings.permissionGrantedMessage(), Toast.LENGTH_SHORT).show();
	   			finish();
			}
			break; 
		
		}     
    }
    
	// Gives the Strings yes value when the package manager knows the package, and no when the
	// lookup throws NameNotFoundException.
	private String isPackageInstalled(String mPackageName) {
    	PackageManager mPM = this.getPackageManager();
    	ApplicationInfo app = null;
    	try {
	    	app = mPM.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		return Strings.no();
    	}
    	if (app != null) {
    		return Strings.yes();
    	} else {
    		return Strings.no();
    	}
    }

	// Static entry point that lets code holding this activity run the private check.
	public static String checkPackageInstalled(FlexOfferwall flexOfferwall, String mPackageName) {
		return flexOfferwall.isPackageInstalled(mPackageName);
	}
	
	// Blocking network read; Android throws NetworkOnMainThreadException on the main thread. Gives
	// null on IOException, and also when BitmapFactory cannot decode the stream.
	public Bitmap getBitmapFromURL(String imageURL) {
    	Bitmap returnBitmap = null;
    	try{
    		URL url = new URL(imageURL);
    		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    		connection.setDoInput(true);
    		connection.connect();
    		InputStream input = connection.getInputStream();
    		Bitmap myBitmap = BitmapFactory.decodeStream(input);
    		input.close();
    		connection.disconnect();
    		
    		returnBitmap = myBitmap;
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

		return returnBitmap;
	}
	
	// Recursively deletes files under dir, which defaults to the app cache directory when null.
	// Subdirectories are emptied but not removed. Any exception, including the one thrown when
	// listFiles gives null, ends the walk silently.
	private void clearCacheDir(File dir) {
    	if (dir == null) dir = getCacheDir();
        if (dir == null)
            return;
 
        File[] files = dir.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    clearCacheDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent kEvent){
        // Menu and back are consumed by returning true and instead load page URLs, so back never
        // finishes the activity through this path.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	webView.loadUrl(Strings.menuKeyUrl());
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	webView.loadUrl(Strings.backKeyUrl());
        } else {
        	return super.onKeyDown(keyCode, kEvent);
        }
		return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration lConfig){
		super.onConfigurationChanged(lConfig);
		 
		// Other orientation values, such as undefined or square, leave screenMode unchanged.
		switch(lConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			screenMode = Strings.landscapeScreenMode();
			break;
			 
		case Configuration.ORIENTATION_PORTRAIT:
			screenMode = Strings.portraitScreenMode();
			break;
		}
	}
	
	// Gives null if the package lookup fails.
	public String getAPPVersion(Context context) {
		String version = null;

		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}
    
	protected void showLoading() {
		// Unlike hideLoading this has no null check, so loadingView must already exist.
		loadingView.setVisibility(View.VISIBLE);
	}
    
    public void hideLoading() {
    	if (loadingView != null) {
    		loadingView.setVisibility(View.GONE);
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Each lifecycle callback forwards its event to the page by loading a fixed URL from
		// Strings. onCreate runs before all of these, so the WebView exists when they are called.
		webView.loadUrl(Strings.pauseUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();

		webView.loadUrl(Strings.resumeUrl());
	}

	@Override
	protected void onStop() {
		super.onStop();

		webView.loadUrl(Strings.stopUrl());
	}

	@Override
	protected void onStart() {
		super.onStart();

		webView.loadUrl(Strings.startUrl());
	}
		
	@Override
	public void onDestroy() {
		// Cache files are deleted after the superclass teardown; passing null targets
		// getCacheDir().
		super.onDestroy();
		// cache 삭제
		clearCacheDir(null);
	}

} // end of class
