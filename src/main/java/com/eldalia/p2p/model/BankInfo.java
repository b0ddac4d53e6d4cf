package com.eldalia.p2p.model;

/**
 * 银行信息
 */
// A fastjson bean of the pay/bankInfo list.
public class BankInfo {

	private String bankName;
	private String bankCode;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
