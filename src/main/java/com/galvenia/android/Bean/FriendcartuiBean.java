/*
 * Holds the address and image of one recommended entry as two Strings, null until their setters
 * run.
 */
package com.galvenia.android.Bean;

public class FriendcartuiBean {

	String tuiurl;//推荐地址
	String tuiimage;//推荐图片
	
	public String getTuiurl() {
		return tuiurl;
	}
	public void setTuiurl(String tuiurl) {
		this.tuiurl = tuiurl;
	}
	public String getTuiimage() {
		return tuiimage;
	}
	public void setTuiimage(String tuiimage) {
		this.tuiimage = tuiimage;
	}
	
	
}
