/*
 * Mutable bean for one row of the investment list, with a getter and setter for each field and no
 * logic of its own. Numbers such as rate and amount stay as text, so their exact decimal digits
 * reach BigDecimal unchanged. rate is a decimal fraction, the form AppUtils.formatRate turns into
 * a percentage.
 */
package com.eldalia.p2p.model;

/**
 * 投资列表的一行：优质项目（标）或转让项目
 */
public class BidItem {

	/** 标id */
	private String bidId;
	/** 还款方式 */
	private String paymentType;
	/** 年化率，如 "0.1250" */
	private String rate;
	/** 标：剩余金额；转让：当前价值 */
	private String amount;
	/** 状态 */
	private String status;
	/** 期限 */
	private int cycle;
	/** 标题 */
	private String title;
	/** 0：投资；1：转让 */
	private int mode;
	/** 期限是否按天 */
	private boolean dayBased;
	/** 转让价格 */
	private String transferSale;
	/** 转让id */
	private String productId;
	/** 投资id */
	private String investId;
	/** 转让原订单号 */
	private String orderId;

	public String getBidId() {
		return bidId;
	}

	public void setBidId(String bidId) {
		this.bidId = bidId;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The unit of cycle depends on dayBased. Taken together, cycle and dayBased match the cycle
	 * and isDay inputs of calculateEarnings, where 3 with isDay false means 3/12 of a year.
	 */
	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isDayBased() {
		return dayBased;
	}

	public void setDayBased(boolean dayBased) {
		this.dayBased = dayBased;
	}

	public String getTransferSale() {
		return transferSale;
	}

	public void setTransferSale(String transferSale) {
		this.transferSale = transferSale;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getInvestId() {
		return investId;
	}

	public void setInvestId(String investId) {
		this.investId = investId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
