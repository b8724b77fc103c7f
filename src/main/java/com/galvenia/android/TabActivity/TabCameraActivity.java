/*
 * Photo studio screen that hosts four child activities in a TabHost and switches between them from
 * a RadioGroup, with a header title and a back text view. onCreate registers the activity with
 * AppManager, inflates the layout and sets up the back view. It then calls findViewById to fetch
 * the group, initView to build the tabs and wire the group, and findID to set the title. initView
 * needs the group fetched first, or it would call a method on a null field.
 */
package com.galvenia.android.TabActivity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.network.RequestListener;
import com.galvenia.android.tools.AppManager;

public class TabCameraActivity extends TabActivity implements View.OnClickListener,
		RequestListener {

	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	public static final String TAB_ONEE = "ONEE";
	public static final String TAB_TWOO = "TWOO";
	public static final String TAB_THREEE = "THREEE";
	public static final String TAB_FOURR = "FOURR";

	public static final String TAG = TabCameraActivity.class.getSimpleName();
	private TextView tv_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(TabCameraActivity.this);

		setContentView(R.layout.tabcameraactivity);

		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle.setVisibility(View.VISIBLE);
		tv_cancle.setText("返回");
		// Tapping the back text finishes this activity, returning to the screen beneath it on the
		// back stack, such as CameraIndex, which starts it.
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById();
		initView();
		findID();
	}

	private void findID() {
		TextView tv_tittle = (TextView) findViewById(R.id.text_title);
		tv_tittle.setVisibility(View.VISIBLE);
		tv_tittle.setText("照相馆");
	}

	/**
	 * This method has the same name as Activity.findViewById(int) but takes no arguments; the
	 * inner call resolves to the framework's lookup.
	 */
	private void findViewById() {
		// 底部的
		mTabButtonGroup = (RadioGroup) findViewById(R.id.camera_radio_button_group);
	}

	private void initView() {
		mTabHost = getTabHost();

		Intent i_one = new Intent(this, TabCameraOne.class);
		Intent i_two = new Intent(this, TabCameraTwo.class);
		Intent i_three = new Intent(this, TabCameraThree.class);
		Intent i_four = new Intent(this, TabCameraFour.class);

		// The tags ONEE to FOURR differ from the bottom navigation's tags and also serve as
		// indicator labels.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ONEE).setIndicator(TAB_ONEE)
				.setContent(i_one));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TWOO).setIndicator(TAB_TWOO)
				.setContent(i_two));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_THREEE).setIndicator(TAB_THREEE)
				.setContent(i_three));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FOURR).setIndicator(TAB_FOURR)
				.setContent(i_four));

		mTabHost.setCurrentTabByTag(TAB_ONEE);

		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each camera_tab_ id selects its tab by tag; any other id leaves the
						// current tab unchanged.
						switch (checkedId) {
						case R.id.camera_tab_one:
							mTabHost.setCurrentTabByTag(TAB_ONEE);
							break;
						case R.id.camera_tab_two:
							mTabHost.setCurrentTabByTag(TAB_TWOO);
							break;
						case R.id.camera_tab_three:
							mTabHost.setCurrentTabByTag(TAB_THREEE);
							break;
						case R.id.camera_tab_four:
							mTabHost.setCurrentTabByTag(TAB_FOURR);
							break;

						}
					}
				});

	}

	@Override
	public void onComplete(String content) {

	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onClick(View view) {

	}
}
