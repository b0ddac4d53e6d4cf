package com.eldalia.p2p.model;

/**
 * 我的投资中的一条记录
 */
// type: 0 investing, 1 returning, 2 settled. What amount, date and detail hold depends on the
// type: invested amount, end date and "进度:x%" (0); amount to receive, return date and "回款中"
// (1); invested amount, end date and earnings (2).
public class InvestmentRecord2 {

	private String bidName;
	private String amount;
	/** 年化利率 */
	// Already formatted ("12.50%").
	private String rate;
	private String date;
	private String detail;
	private int type;

	public String getBidName() {
		return bidName;
	}

	public void setBidName(String bidName) {
		this.bidName = bidName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
