/*
 * Shows the static tabcamerafour layout as the fourth tab of the photo studio screen, with no
 * logic of its own.
 */
package com.galvenia.android.TabActivity;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.android.R;

/**
 * 照相馆页面底部的四大页面第四个
 */
public class TabCameraFour extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcamerafour);
	}
}
