/*
 * Mutable holder for one entry's link, title and image strings; each setter stores its value as
 * given and each getter returns it, null until set.
 */
package com.galvenia.android.Bean;

public class FancyBean {

	String fancyurl;//顺眼连接
	String fancytitle;//顺眼标题
	String fancyimage;//顺眼图像
	
	
	
	public String getFancyurl() {
		return fancyurl;
	}
	public void setFancyurl(String fancyurl) {
		this.fancyurl = fancyurl;
	}
	public String getFancytitle() {
		return fancytitle;
	}
	public void setFancytitle(String fancytitle) {
		this.fancytitle = fancytitle;
	}
	public String getFancyimage() {
		return fancyimage;
	}
	public void setFancyimage(String fancyimage) {
		this.fancyimage = fancyimage;
	}
	
	
}
