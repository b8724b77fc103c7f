/*
 * Mutable holder for one merchant entry: link, title, address and image, all Strings. Each setter
 * stores its argument without checks and each getter returns it, so any field not yet set reads as
 * null.
 */
package com.galvenia.android.Bean;

public class FriendShangjiaBean {

	String friendurl;//商家链接
	String friendshangjia;//商家标题
	String friendaddress;//商家地址
	String friendimage;//商家图像
	
	
	
	public String getFriendurl() {
		return friendurl;
	}
	public void setFriendurl(String friendurl) {
		this.friendurl = friendurl;
	}
	public String getFriendshangjia() {
		return friendshangjia;
	}
	public void setFriendshangjia(String friendshangjia) {
		this.friendshangjia = friendshangjia;
	}
	public String getFriendaddress() {
		return friendaddress;
	}
	public void setFriendaddress(String friendaddress) {
		this.friendaddress = friendaddress;
	}
	public String getFriendimage() {
		return friendimage;
	}
	public void setFriendimage(String friendimage) {
		this.friendimage = friendimage;
	}
	
	
}
