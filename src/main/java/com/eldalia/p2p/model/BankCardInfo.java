package com.eldalia.p2p.model;

/**
 * 绑定的银行卡
 */
// A fastjson bean of the server's bank-card object (user/bankCard).
public class BankCardInfo {

	/** 银行卡id */
	// Sent as "id" to unbind and as "cardId" to withdraw or recharge.
	private String id;
	/** 银行卡号 */
	private String cardNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
}
