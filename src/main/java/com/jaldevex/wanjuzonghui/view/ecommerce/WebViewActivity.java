package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;

/**
 * Shows the page of the "url" extra (an ad's or a shop's site) under the "title" extra; links
 * open in the same view, and back goes back through them before closing.
 */
public class WebViewActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_webview);
		((TextView) findViewById(R.id.ec_title)).setText(getIntent().getStringExtra("title"));
		// The on-screen back button closes at once, without stepping back through visited pages as
		// the back key does.
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links load inside this view instead of in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Without a url the page stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
