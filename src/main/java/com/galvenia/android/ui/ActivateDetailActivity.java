/*
 * Reads the launching intent's extras, puts "title" in the header and loads "url" in a WebView
 * with JavaScript on; the header's back button finishes the page.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvenia.android.R;

/**
 * A banner's detail page: the extras "title" and "url" give the header text and the page shown.
 */
public class ActivateDetailActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_detail);
		findViewById(R.id.header_back).setOnClickListener(this);

		// The launching intent must carry extras, because getExtras returns null for an intent
		// without any and the bundle is used directly.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.activate_detail_title)).setText(bundle.getString("title"));

		WebView webView = (WebView) findViewById(R.id.activate_detail_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open inside this page instead of the browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}
}
