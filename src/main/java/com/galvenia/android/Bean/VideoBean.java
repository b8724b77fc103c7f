/*
 * Mutable record for one video entry: page address, title, play count, message count and icon. All
 * five are Strings stored as given, so the two counts keep their source text and must be parsed
 * before being used as numbers; unset fields read as null.
 */
package com.galvenia.android.Bean;

public class VideoBean {

	String videoWebPage;//视频网址
	String videotitle;//视频标题
	String playCount;//播放次数
	String messageCount;//信息量
	String videoicon;//视频图标
	
	
	
	public String getVideoicon() {
		return videoicon;
	}
	public void setVideoicon(String videoicon) {
		this.videoicon = videoicon;
	}
	public String getVideoWebPage() {
		return videoWebPage;
	}
	public void setVideoWebPage(String videoWebPage) {
		this.videoWebPage = videoWebPage;
	}
	public String getVideotitle() {
		return videotitle;
	}
	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}
	public String getPlayCount() {
		return playCount;
	}
	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}
	public String getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}
	
	
}
