/*
 * Mutable bag of request fields plus the server reply: a caller sets the type and the fields that
 * request needs, the request code reads them and stores the reply text with setResultJson, and the
 * caller reads it back through getResult. Several accessors use other names than their fields:
 * setNick and getNickName use realName, getPhone and setPhone use mobile, and setNoticeId and
 * getId use id.
 */
package com.norvetor.sdklm.entity;

/**
 * 用户信息，也是ServerRequestTask的请求参数和结果：type选择请求，结果JSON由setResultJson放回。
 */
public final class UserInfo {
	/** 请求类型，见ServerRequestTask */
	private int type;
	/** 登录账号 */
	private String account;
	private String password;
	private String newPassword;
	/** 昵称/真实姓名 */
	private String realName;
	private String email;
	private String qq;
	/** 手机号 */
	private String mobile;
	/** 钱包余额(麦币) */
	private int miBi;
	private int page;
	private int pageSize;
	/** 公告id */
	private int id;
	private String appId;
	private boolean showProgress;
	private boolean autoLogin;
	private boolean registered;
	/** 登录时勾选了记住密码 */
	private boolean saveFlag;
	/** 服务器返回的JSON */
	private String resultJson;

	public final int getType() {
		return type;
	}

	/**
	 * Named setRequestType while its getter is getType; both use the same field.
	 */
	public final void setRequestType(int type) {
		this.type = type;
	}

	public final String getAccount() {
		return account;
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

	public final String getNewPassword() {
		return newPassword;
	}

	public final void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public final void setNick(String nick) {
		this.realName = nick;
	}

	public final String getNickName() {
		return realName;
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final String getQq() {
		return qq;
	}

	public final void setQq(String qq) {
		this.qq = qq;
	}

	public final String getPhone() {
		return mobile;
	}

	public final void setPhone(String phone) {
		this.mobile = phone;
	}

	public final int getMiBi() {
		return miBi;
	}

	public final void setMiBi(int miBi) {
		this.miBi = miBi;
	}

	public final int getPage() {
		return page;
	}

	public final void setPage(int page) {
		this.page = page;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public final int getId() {
		return id;
	}

	public final void setNoticeId(int id) {
		this.id = id;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public final void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public final void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public final void setSaveFlag(boolean saveFlag) {
		this.saveFlag = saveFlag;
	}

	/**
	 * 是否保存密码：勾选了记住密码，或用已保存的密码自动登录，或刚注册(注册时已保存了密码)。
	 */
	public final boolean getSaveFlag() {
		// Example: a login with the box unticked but started from a saved password has saveFlag
		// false and autoLogin true, so this returns true; setSaveFlag(false) alone cannot make it
		// false while autoLogin or registered is set.
		return saveFlag || autoLogin || registered;
	}

	/**
	 * Stays null until set, so getResult returns null for a request that has stored no reply.
	 */
	public final void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}

	public final String getResult() {
		return resultJson;
	}
}
