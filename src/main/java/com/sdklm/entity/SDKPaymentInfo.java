/*
 * Holds a payment request as plain fields set by the game: amount, role, product, the game's own
 * callback data, currency rate and name, and an extra string. Nothing is checked; numbers default
 * to 0 and strings to null.
 */
package com.sdklm.entity;

/**
 * 支付参数
 */
public class SDKPaymentInfo {
	/** 金额，单位为分 */
	private int money;
	private String roleId;
	private String roleName;
	/** 游戏的订单信息，原样带回游戏服务器 */
	private String callBackInfo;
	private String productName;
	/** 1元可兑换的游戏货币数 */
	private int rate;
	/** 游戏货币名称 */
	private String gameGold;
	private String extStr;

	public int getMoney() {
		return money;
	}

	/**
	 * No range check, so 0 or negative amounts are stored as given.
	 */
	public void setMoney(int money) {
		this.money = money;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getGameGold() {
		return gameGold;
	}

	public void setGameGold(String gameGold) {
		this.gameGold = gameGold;
	}

	public String getExtStr() {
		return extStr;
	}

	public void setExtStr(String extStr) {
		this.extStr = extStr;
	}
}
