/*
 * Plain bean for one red packet as listed by the server. Every value, amounts and times included,
 * stays a string and is neither parsed nor checked here.
 */
package com.eldalia.p2p.model;

/**
 * 红包
 */
// type is the list it came from: "4" unused, "2" used, "1" expired, "3" not activated.
public class RedPacket {

	/** 红包金额 */
	private String amount;
	private String hbId;
	/** 发放时间 */
	private String giveTime;
	/** 过期时间 */
	private String overdueTime;
	/** 来源 */
	private String source;
	/** 使用条件：投资满多少元可用 */
	private String useLine;
	private String type;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getHbId() {
		return hbId;
	}

	public void setHbId(String hbId) {
		this.hbId = hbId;
	}

	public String getGiveTime() {
		return giveTime;
	}

	public void setGiveTime(String giveTime) {
		this.giveTime = giveTime;
	}

	public String getOverdueTime() {
		return overdueTime;
	}

	public void setOverdueTime(String overdueTime) {
		this.overdueTime = overdueTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUseLine() {
		return useLine;
	}

	public void setUseLine(String useLine) {
		this.useLine = useLine;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
