/*
 * Collects the server endpoints the screens request as fixed strings; most call one script and
 * pick the data set with the action query parameter.
 */
package com.galvenia.android.constant;

public class Constant {
	public static final String URL_CARFRIEND = "http://www.maker.example/androidapi.php?action=carfriendapi";
	public static final String URL_USEDCAR = "http://www.maker.example/androidapi.php?action=car";
	/**
	 * The only endpoint on another host; the traffic-violation screen posts its form fields here.
	 */
	public static final String URL_CARILLAGEQUERY = "http://light.weiche.me/front/do-index.php";
	public static final String URL_CLOTHINGSIGHT = 
			"http://www.maker.example/androidapi.php?action=clothingsight";
	public static final String URL_PHOTOARTIST = 
			"http://www.maker.example/androidapi.php?action=photoartist";
	
	public static final String URL_HOMECAROUSEL = "http://www.maker.example/api.php?action=listapi";
	// 跳转界面的url
	public static final String URL_SHOW = "http://www.maker.example/Nuts/show.html";

	/**
	 * Returns the same value as the public field.
	 */
	public static String getUrlShow() {
		return URL_SHOW;
	}
	
	public static final String URL_PICSPEAKING = 
			"http://www.maker.example/androidapi.php?action=picture_video_activity"; //图片说
	public static final String URL_NEWPACKAGE = 
			"http://www.maker.example/androidapi.php?action=newpackage"; //最新套餐
	

}
