/*
 * Integer keys naming pages and a layout; DisplayNextView switches on KEY_SECONDPAGE.
 */
package com.galvenia.android.ui.scaleanimation;

public class Constant {
	
	public static final int KEY_FIRSTPAGE=1;
	public static final int KEY_SECONDPAGE=2;
	public static final int KEY_LAYOUT_ID=3;
	
}
