/*
 * Plain string holder with no logic: setters keep their argument as is, and an unset field stays
 * null, so getSimage or getSurl may return null.
 */
package com.galvenia.android.Bean;

/**
 * One outdoor sight entry of the camera tab; the title is stored but only the image and link are
 * read.
 */
public class SightBean {

	String stitle;//外景标题
	String simage;//外景图片
	String surl;//外景链接
	
	public void setStitle(String stitle) {
		this.stitle = stitle;
	}
	public String getSimage() {
		return simage;
	}
	public void setSimage(String simage) {
		this.simage = simage;
	}
	public String getSurl() {
		return surl;
	}
	public void setSurl(String surl) {
		this.surl = surl;
	}
}
