/*
 * Shows the "title" extra as the heading and loads the "url" extra into the WebView. A missing
 * title leaves the heading empty.
 */
package com.zentetec.pirateship.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentetec.pirateship.R;

/*
  Shows a web page (terms, privacy policy) under a title
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.webView);
        // With a plain WebViewClient set, link navigation stays inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
