/*
 * Holds four Strings, pwuser, pwpwd, step and html, with plain getters and setters; values are
 * stored as given, and nothing is checked or encoded.
 */
package com.galvenia.android.Bean;

public class LoginBean {
	
	String pwuser;
	String pwpwd;
	String step;
	String html;
	
	
	public String getPwuser() {
		return pwuser;
	}
	public void setPwuser(String pwuser) {
		this.pwuser = pwuser;
	}
	public String getPwpwd() {
		return pwpwd;
	}
	public void setPwpwd(String pwpwd) {
		this.pwpwd = pwpwd;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	
	
}
