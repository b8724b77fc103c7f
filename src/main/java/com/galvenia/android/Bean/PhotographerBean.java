/*
 * Plain string holder with no logic: setters keep what they are given, and an unset field stays
 * null, so getPimage or getPurl may return null.
 */
package com.galvenia.android.Bean;

/**
 * One photographer entry of the camera tab; the title is stored but only the image and link are
 * read.
 */
public class PhotographerBean {

	String ptitle;//摄影师名字
	String pimage;//摄影师图像
	String purl;//摄影师链接
	
	public void setPtitle(String ptitle) {
		this.ptitle = ptitle;
	}
	public String getPimage() {
		return pimage;
	}
	public void setPimage(String pimage) {
		this.pimage = pimage;
	}
	public String getPurl() {
		return purl;
	}
	public void setPurl(String purl) {
		this.purl = purl;
	}
}
