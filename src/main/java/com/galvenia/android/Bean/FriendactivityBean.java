/*
 * Mutable holder for one activity entry's address, image and title; setters store values
 * unchanged, and unset fields read as null.
 */
package com.galvenia.android.Bean;

public class FriendactivityBean {

	String acturl;//活动地址
	String actimage;//活动图片
	String title;//活动标题
	
	
	
	public String getActurl() {
		return acturl;
	}
	public void setActurl(String acturl) {
		this.acturl = acturl;
	}
	public String getActimage() {
		return actimage;
	}
	public void setActimage(String actimage) {
		this.actimage = actimage;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
