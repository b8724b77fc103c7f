/*
 * Mutable record for one car-news article: page address, title, date, comment count and icon, each
 * kept as a String and set and read through plain accessors. Nothing is parsed or checked, so the
 * date and count are whatever text the caller stores, and unset fields read as null.
 */
package com.galvenia.android.Bean;

public class CarNewInfoBean {
	
	String carWebPageString;//文章地址
	String carInfoTitle;//文章标题
	String carIndlDate;//文章日期
	String carMessageCount;//文章评论数
	String carIcon;//文章图标
	
	
	
	public String getCarWebPageString() {
		return carWebPageString;
	}
	public void setCarWebPageString(String carWebPageString) {
		this.carWebPageString = carWebPageString;
	}
	public String getCarInfoTitle() {
		return carInfoTitle;
	}
	public void setCarInfoTitle(String carInfoTitle) {
		this.carInfoTitle = carInfoTitle;
	}
	public String getCarIndlDate() {
		return carIndlDate;
	}
	public void setCarIndlDate(String carIndlDate) {
		this.carIndlDate = carIndlDate;
	}
	public String getCarMessageCount() {
		return carMessageCount;
	}
	public void setCarMessageCount(String carMessageCount) {
		this.carMessageCount = carMessageCount;
	}
	public String getCarIcon() {
		return carIcon;
	}
	public void setCarIcon(String carIcon) {
		this.carIcon = carIcon;
	}
	

}
