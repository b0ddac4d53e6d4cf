package com.eldalia.p2p.model;

import android.graphics.Bitmap;

/**
 * 当前登录用户
 */
// A fastjson bean of the server's user object (login, register, user/userInfo).
public class UserInfo {

	private String userName;
	private String phone;
	/** 可用余额 */
	private String balance;
	/** 是否双乾用户 */
	private boolean sqEnabled;
	/** 头像 */
	// Set by the app; the server's user object has no such key.
	private Bitmap avatar;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public boolean isSqEnabled() {
		return sqEnabled;
	}

	public void setSqEnabled(boolean sqEnabled) {
		this.sqEnabled = sqEnabled;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}
}
