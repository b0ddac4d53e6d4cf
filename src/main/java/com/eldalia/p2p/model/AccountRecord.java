/*
 * Holds one fund-flow entry as received, with every value except the direction kept as text. The
 * negative flag carries the direction on its own, so code that shows the entry can choose its
 * styling without parsing the sign out of the amount string.
 */
package com.eldalia.p2p.model;

/**
 * 资金流水记录
 */
// The amount is already formatted ("+100元" or "-50.00元"); tranType is the display name the
// server sends.
public class AccountRecord {

	private String tranTime;
	private String amount;
	private boolean negative;
	private String tranType;
	private String remark;

	public String getTranTime() {
		return tranTime;
	}

	public void setTranTime(String tranTime) {
		this.tranTime = tranTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isNegative() {
		return negative;
	}

	public void setNegative(boolean negative) {
		this.negative = negative;
	}

	public String getTranType() {
		return tranType;
	}

	public void setTranType(String tranType) {
		this.tranType = tranType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
