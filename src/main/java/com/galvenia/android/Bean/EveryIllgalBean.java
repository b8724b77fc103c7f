/*
 * Plain holder of seven strings with no checks or conversion: the setters store exactly what they
 * are given, and unset fields stay null. Date and money therefore stay text, so any sorting by
 * date or summing of fines needs parsing by whoever reads them.
 */
package com.galvenia.android.Bean;

/**
 * One violation record cut from the query's html; every field is the text as cut, week and state
 * are stored but not read.
 */
public class EveryIllgalBean {

	String date;//日期
	String week;//星期
	String jiedao;//街道
	String description;//违章描述
	String money;//罚款
	String state;//状态
	String stateInfo;//处理状态
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getJiedao() {
		return jiedao;
	}
	public void setJiedao(String jiedao) {
		this.jiedao = jiedao;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStateInfo() {
		return stateInfo;
	}
	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}
}
