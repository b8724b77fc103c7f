/*
 * Mutable holder for one artist entry's link, image and title strings; setters store values as
 * given, getters return them, and unset fields read as null.
 */
package com.galvenia.android.Bean;

public class ArtistBean {

	String aurl;//每个名人的链接
	String aimage;//每个名人的图像
	String atitle;//名字标题
	
	
	
	public String getAurl() {
		return aurl;
	}
	public void setAurl(String aurl) {
		this.aurl = aurl;
	}
	public String getAimage() {
		return aimage;
	}
	public void setAimage(String aimage) {
		this.aimage = aimage;
	}
	public String getAtitle() {
		return atitle;
	}
	public void setAtitle(String atitle) {
		this.atitle = atitle;
	}
	
}
