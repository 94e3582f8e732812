/*
 * Carries the user id, token and account the SDK passes to OnSDKListener.onLogin; plain fields
 * filled through setters and null until set.
 */
package com.sdklm.entity;

/**
 * 登录成功后交给游戏的用户信息
 */
public class CallbackInfo {
	private String userId;
	private String tokenInfo;
	private String userAccount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(String tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
}
