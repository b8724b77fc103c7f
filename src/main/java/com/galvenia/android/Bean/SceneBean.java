/*
 * Mutable holder for one scene entry's address, image and title strings; getters return exactly
 * what the setters stored, or null before any set.
 */
package com.galvenia.android.Bean;

public class SceneBean {

	String sceneurl;//场景地址
	String sceneimage;//场景图像
	String scenetitle;//场景标题
	
	
	
	public String getScenetitle() {
		return scenetitle;
	}
	public void setScenetitle(String scenetitle) {
		this.scenetitle = scenetitle;
	}
	public String getSceneurl() {
		return sceneurl;
	}
	public void setSceneurl(String sceneurl) {
		this.sceneurl = sceneurl;
	}
	public String getSceneimage() {
		return sceneimage;
	}
	public void setSceneimage(String sceneimage) {
		this.sceneimage = sceneimage;
	}
	
	
}
