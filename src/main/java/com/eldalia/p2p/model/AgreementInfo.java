package com.eldalia.p2p.model;

/**
 * 协议
 */
// A fastjson bean of the registerAgreement reply: the agreement as HTML.
public class AgreementInfo {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
