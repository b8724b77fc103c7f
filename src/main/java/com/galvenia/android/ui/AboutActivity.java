/*
 * Shows the about layout and fills the version line by formatting about_activity_version with
 * build_number; the header's back button closes the page.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenia.android.R;

/**
 * The about page: the app's name, its build number and a short text.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.about_version)).setText(
				String.format(getString(R.string.about_activity_version), getString(R.string.build_number)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			// Only header_back has this listener set, so any other id does nothing.
			finish();
		}
	}
}
