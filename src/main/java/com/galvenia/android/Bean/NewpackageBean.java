/*
 * Plain string holder with no logic: setters store their argument unchanged, and a field never set
 * stays null, which getNimage or getNurl then return.
 */
package com.galvenia.android.Bean;

/**
 * One package of the newest-packages list; the title is stored but only the image and link are
 * read.
 */
public class NewpackageBean {

	String ntitle;//套餐标题
	String nimage;//套餐图片
	String nurl;//套餐链接
	
	public void setNtitle(String ntitle) {
		this.ntitle = ntitle;
	}
	public String getNimage() {
		return nimage;
	}
	public void setNimage(String nimage) {
		this.nimage = nimage;
	}
	public String getNurl() {
		return nurl;
	}
	public void setNurl(String nurl) {
		this.nurl = nurl;
	}
}
