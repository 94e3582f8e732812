/*
 * Mutable result of an account login that holds the account, password, token, nickname and an int
 * status, each with a getter and setter, plus a verified flag that can only be raised.
 */
package com.norvetor.sdklm.entity;

/**
 * 用户帐号登陆返回的实体
 * 
 */
public final class UserInfo2 {
	/** 用户的账号 */
	private String account;
	/** 用户密码 */
	private String password;
	private String token;
	private String nickname;
	/** 帐号类型 */
	private int status;

	/**
	 * Starts false for every new instance. markVerified is the only writer and nothing here resets
	 * it, so once set it stays true for the life of the object.
	 */
	private boolean verified = false;
	
	public final String getAccount() {
		return account;
	}
	
	

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setAccount(String account) {
		this.account = account;
	}

	

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final int getStatus() {
		return status;
	}

	public final void markVerified() {
		this.verified = true;
	}
	
}
