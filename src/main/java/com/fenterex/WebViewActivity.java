/*
 * Fills the screen with a WebView and loads the address passed in the "url" extra. If the extra is
 * missing, loadUrl is given null.
 */
package com.fenterex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page whose address StartWebView puts in the extras under "url".
 */
public class WebViewActivity extends Activity {

	WebView webView = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
