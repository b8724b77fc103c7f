/*
 * Mutable holder for one activity entry's link, title and image strings; each setter stores its
 * argument unchanged and each getter returns it, null until set.
 */
package com.galvenia.android.Bean;

public class WeddingBean {

	String weddingurl;//活动链接
	String weddingtitle;//活动标题
	String weddingimage;//活动图片
	
	
	
	public String getWeddingurl() {
		return weddingurl;
	}
	public void setWeddingurl(String weddingurl) {
		this.weddingurl = weddingurl;
	}
	public String getWeddingtitle() {
		return weddingtitle;
	}
	public void setWeddingtitle(String weddingtitle) {
		this.weddingtitle = weddingtitle;
	}
	public String getWeddingimage() {
		return weddingimage;
	}
	public void setWeddingimage(String weddingimage) {
		this.weddingimage = weddingimage;
	}
	
	
}
