/*
 * Bottom navigation screen that hosts five child activities in one TabHost and switches between
 * them from a RadioGroup. onCreate registers the activity with AppManager and inflates the layout.
 * findViewById then fetches the RadioGroup, and initView builds the tabs and wires the group's
 * listener. initView depends on that order, because it calls a method on mTabButtonGroup. Each
 * TAB_ constant serves as both the tag and the indicator label of one tab, and the radio handler
 * maps each button id to one of them.
 */
package com.galvenia.android.TabActivity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.galvenia.android.R;
import com.galvenia.android.tools.AppManager;

/**
 * 底部的导航activity
 */
public class TabActivitys extends TabActivity {

	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	public static final String TAB_ONE = "ONE";
	public static final String TAB_TWO = "TWO";
	public static final String TAB_THREE = "THREE";
	public static final String TAB_FOUR = "FOUR";
	public static final String TAB_FIVE = "FIVE";
	public static final String TAG = TabActivitys.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(TabActivitys.this);

		setContentView(R.layout.activity_tab);
		findViewById();
		initView();
	}

	/**
	 * This no-argument method only shares its name with Activity.findViewById(int); the call
	 * inside resolves to the framework's lookup by id.
	 */
	private void findViewById() {
		// 底部的
		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
	}

	private void initView() {
		// getTabHost is called after setContentView, so the TabHost it returns belongs to the
		// activity_tab layout.
		mTabHost = getTabHost();

		Intent i_one = new Intent(this, TabOneFM.class);
		Intent i_two = new Intent(this, TabTwoWebSite.class);
		Intent i_three = new Intent(this, TabThreeCarConn.class);
		Intent i_four = new Intent(this, CameraIndex.class);
		Intent i_five = new Intent(this, TabFiveMe.class);

		mTabHost.addTab(mTabHost.newTabSpec(TAB_ONE).setIndicator(TAB_ONE)
				.setContent(i_one));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TWO).setIndicator(TAB_TWO)
				.setContent(i_two));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_THREE).setIndicator(TAB_THREE)
				.setContent(i_three));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FOUR).setIndicator(TAB_FOUR)
				.setContent(i_four));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FIVE).setIndicator(TAB_FIVE)
				.setContent(i_five));

		// Tab ONE is shown first; no radio button is checked from code here.
		mTabHost.setCurrentTabByTag(TAB_ONE);

		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An id matching none of the five cases leaves the current tab unchanged.
						switch (checkedId) {
						case R.id.home_tab_one:
							mTabHost.setCurrentTabByTag(TAB_ONE);
							break;
						case R.id.home_tab_two:
							mTabHost.setCurrentTabByTag(TAB_TWO);
							break;
						case R.id.home_tab_three:
							mTabHost.setCurrentTabByTag(TAB_THREE);
							break;
						case R.id.home_tab_four:
							mTabHost.setCurrentTabByTag(TAB_FOUR);
							break;
						case R.id.home_tab_five:
							mTabHost.setCurrentTabByTag(TAB_FIVE);
							break;
						}
					}
				});

	}

}
