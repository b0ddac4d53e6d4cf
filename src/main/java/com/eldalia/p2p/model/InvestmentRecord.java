/*
 * Plain holder for one investment row of a project: the masked phone, the amount and the time,
 * each kept as the string it was given, with no checks or parsing.
 */
package com.eldalia.p2p.model;

/**
 * 项目的一条投资记录
 */
public class InvestmentRecord {

	/** 投资人（打码后的手机号） */
	private String phone;
	/** 投资金额 */
	private String amount;
	/** 投资时间 */
	private String date;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
