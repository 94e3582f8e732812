/*
 * Immutable pair of a saved account name and password, both set once by the constructor and only
 * read afterwards.
 */
package com.norvetor.sdklm.entity;

/**
 * 保存的账号和密码，未记住密码时pwd为空串
 */
public final class AccoutPwdInfo {
	private final String name;
	private final String pwd;

	public AccoutPwdInfo(String name, String pwd) {
		this.name = name;
		this.pwd = pwd;
	}

	public final String getName() {
		return name;
	}

	public final String getPwd() {
		return pwd;
	}
}
