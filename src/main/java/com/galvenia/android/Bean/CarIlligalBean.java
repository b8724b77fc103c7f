/*
 * Plain string holder with no checks: each setter stores its argument as given, and every field
 * starts null, so a reply that never sets status, html or number makes the matching getter return
 * null.
 */
package com.galvenia.android.Bean;

/**
 * Reply of the violation query: status, record count and the records as html; the totals and time
 * are stored but not read.
 */
public class CarIlligalBean {

	String status;//查询状态
	String html;//违章记录
	/**
	 * Kept as text, so any count comparison has to parse it first.
	 */
	String number;//违章条数
	String totalFine;//罚款总额
	String totalPoint;//扣分总数
	String time;//查询时间
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setTotalFine(String totalFine) {
		this.totalFine = totalFine;
	}
	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
