/*
 * Plain string holder with no logic: each setter stores its argument unchanged, and a field never
 * set stays null, which getCimage or getCurl then return.
 */
package com.galvenia.android.Bean;

/**
 * One clothing entry of the camera tab; the title is stored but only the image and link are read.
 */
public class ClothingBean {

	String ctitle;//服装标题
	String cimage;//服装图片
	String curl;//服装链接
	
	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}
	public String getCimage() {
		return cimage;
	}
	public void setCimage(String cimage) {
		this.cimage = cimage;
	}
	public String getCurl() {
		return curl;
	}
	public void setCurl(String curl) {
		this.curl = curl;
	}
}
