/*
 * Holds one url that starts at a fixed default until setUrl replaces it.
 */
package com.galvenia.android.Bean;

public class WebBean {

	private  String url = "http://www.studio.example/register.php";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
