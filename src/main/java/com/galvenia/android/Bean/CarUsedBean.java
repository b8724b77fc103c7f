/*
 * Mutable record for one used-car listing, with ten String fields, each paired with a getter and a
 * setter. No setter validates or converts its argument, so a getter returns exactly the text that
 * was stored, and a field never set reads as null.
 */
package com.galvenia.android.Bean;

public class CarUsedBean {

	String carIcon;//二手车图标
	String carUsedTitle;//车的名字
	String carUsedWebPage;//车的url
	/**
	 * Displacement, time, price and mileage are all kept as text, so any sorting or arithmetic on
	 * them must parse the string first.
	 */
	String carUsedisplacement;//二手车的排量
	String carUsedTimes;//二手车的时间
	String carUsedWhere;//二手车的地址
	String carUsedPrice;//二手车的价格
	String carUsedRunMiles;//二手车跑的公里
	String carUsedPeopleName;//二手车的卖家名字
	/**
	 * Kept as a String, so leading zeros or separators in the number come back exactly as stored.
	 */
	String carUsedPeopleTel;//二手车的电话
	
	
	public String getCarIcon() {
		return carIcon;
	}
	public void setCarIcon(String carIcon) {
		this.carIcon = carIcon;
	}
	public String getCarUsedTitle() {
		return carUsedTitle;
	}
	public void setCarUsedTitle(String carUsedTitle) {
		this.carUsedTitle = carUsedTitle;
	}
	public String getCarUsedWebPage() {
		return carUsedWebPage;
	}
	public void setCarUsedWebPage(String carUsedWebPage) {
		this.carUsedWebPage = carUsedWebPage;
	}
	/**
	 * The getter and setter names follow the field's own spelling, carUsedisplacement, so callers
	 * must use that exact spelling.
	 */
	public String getCarUsedisplacement() {
		return carUsedisplacement;
	}
	public void setCarUsedisplacement(String carUsedisplacement) {
		this.carUsedisplacement = carUsedisplacement;
	}
	public String getCarUsedTimes() {
		return carUsedTimes;
	}
	public void setCarUsedTimes(String carUsedTimes) {
		this.carUsedTimes = carUsedTimes;
	}
	public String getCarUsedWhere() {
		return carUsedWhere;
	}
	public void setCarUsedWhere(String carUsedWhere) {
		this.carUsedWhere = carUsedWhere;
	}
	public String getCarUsedPrice() {
		return carUsedPrice;
	}
	public void setCarUsedPrice(String carUsedPrice) {
		this.carUsedPrice = carUsedPrice;
	}
	public String getCarUsedRunMiles() {
		return carUsedRunMiles;
	}
	public void setCarUsedRunMiles(String carUsedRunMiles) {
		this.carUsedRunMiles = carUsedRunMiles;
	}
	public String getCarUsedPeopleName() {
		return carUsedPeopleName;
	}
	public void setCarUsedPeopleName(String carUsedPeopleName) {
		this.carUsedPeopleName = carUsedPeopleName;
	}
	public String getCarUsedPeopleTel() {
		return carUsedPeopleTel;
	}
	public void setCarUsedPeopleTel(String carUsedPeopleTel) {
		this.carUsedPeopleTel = carUsedPeopleTel;
	}
	
	
}
