/*
 * Full-screen page viewer started with two string extras. Both are read once in onCreate and none
 * is kept in a field, so showing another page means starting the activity again.
 */
package com.galvenia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvenia.android.R;

/**
 * Shows one feed page: the "titleName" extra in the title bar and the "url" extra in a WebView.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		TextView tv_title = (TextView) findViewById(R.id.text_title);
		tv_title.setText(getIntent().getStringExtra("titleName"));

		WebView webView = (WebView) findViewById(R.id.webView);
		// Links and redirects stay in this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		// The URL is loaded as given, with no check or fallback.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

}
