/*
 * Mutable record for one picture article: page address, image address, title, author and four
 * counters, each with a plain getter and setter. Every field is a String except touxiang, which is
 * an int.
 */
package com.galvenia.android.Bean;

public class PictureBean {

	String picWebPage;//网址
	String pictureUrl;//图片链接地址
	/**
	 * As an int, touxiang defaults to 0 rather than null, so an unset value reads as 0.
	 */
	int touxiang;//用户头像
	String author;//作者
	String picTitle;//文章标题
	/**
	 * The four counts are text, so they are shown exactly as stored and must be parsed before any
	 * arithmetic; an unset count reads as null.
	 */
	String throughCount;//阅读数
	String messageCount;//回复量
	String shareCount;//分享量
	String likeCount;//喜欢数
	
	
	public String getPicWebPage() {
		return picWebPage;
	}
	public void setPicWebPage(String picWebPage) {
		this.picWebPage = picWebPage;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public int getTouxiang() {
		return touxiang;
	}
	public void setTouxiang(int touxiang) {
		this.touxiang = touxiang;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPicTitle() {
		return picTitle;
	}
	public void setPicTitle(String picTitle) {
		this.picTitle = picTitle;
	}
	public String getThroughCount() {
		return throughCount;
	}
	public void setThroughCount(String throughCount) {
		this.throughCount = throughCount;
	}
	public String getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}
	public String getShareCount() {
		return shareCount;
	}
	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	
	
}
