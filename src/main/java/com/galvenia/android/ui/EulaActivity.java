/*
 * Shows the end-user agreement by loading the URL from the eula_url string resource into a WebView
 * with JavaScript enabled. The header finish button closes the activity.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galvenia.android.R;

public class EulaActivity extends Activity implements View.OnClickListener {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);
		findViewById(R.id.header_finish).setOnClickListener(this);
		WebView eulaView = (WebView)findViewById(R.id.eulaView);
		eulaView.getSettings().setJavaScriptEnabled(true);//打开JAVASCRIPT功能
		//允许显示网络图片
		eulaView.getSettings().setBlockNetworkImage(false);
		eulaView.loadUrl(getResources().getString(R.string.eula_url));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_finish) {
			finish();
		}
	}
}
