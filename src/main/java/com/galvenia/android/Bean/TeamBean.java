/*
 * Mutable holder for a team entry's teamurl, teamtitle and teamimage strings, each null until its
 * setter is called.
 */
package com.galvenia.android.Bean;

public class TeamBean {

	String teamurl;
	String teamtitle;
	String teamimage;
	
	
	
	public String getTeamurl() {
		return teamurl;
	}
	public void setTeamurl(String teamurl) {
		this.teamurl = teamurl;
	}
	public String getTeamtitle() {
		return teamtitle;
	}
	public void setTeamtitle(String teamtitle) {
		this.teamtitle = teamtitle;
	}
	public String getTeamimage() {
		return teamimage;
	}
	public void setTeamimage(String teamimage) {
		this.teamimage = teamimage;
	}
	
	
}
