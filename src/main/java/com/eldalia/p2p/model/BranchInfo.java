/*
 * Pairs a bank branch's display name with its CNAPS code, the identifier China's national payment
 * clearing system uses for the branch.
 */
package com.eldalia.p2p.model;

/**
 * 支行信息
 */
// A fastjson bean of the pay/cardBankCnapInfo list.
public class BranchInfo {

	private String branchName;
	private String cnapsCode;

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getCnapsCode() {
		return cnapsCode;
	}

	public void setCnapsCode(String cnapsCode) {
		this.cnapsCode = cnapsCode;
	}
}
