/*
 * Read-only once built: fromJson is the only writer of its private fields, and the getters return
 * them as read.
 */
package com.norvetor.sdklm.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录(listRechargeWaterBean的list中的一项)
 */
public final class ChargeRecord {
	/** 充值麦币 */
	private String amount;
	/** 充值方式 */
	private String chargeType;
	/** 充值状态：0 充值中，1 充值成功，2 充值失败 */
	private int state;
	/** 充值时间 */
	private String date;
	/** 交易号 */
	private String tradeNo;

	/**
	 * Reads one row. Every key is required; a missing one throws, as the rest of the reply parsing does.
	 */
	public static ChargeRecord fromJson(JSONObject json) throws JSONException {
		ChargeRecord record = new ChargeRecord();
		record.amount = json.getString("amount");
		record.chargeType = json.getString("chargeType");
		// state must be numeric here; the values 0, 1 and 2 are not checked, so any other integer
		// passes through.
		record.state = json.getInt("state");
		record.date = json.getString("date");
		// When any key throws, no partial record is returned; the caller gets only the exception.
		record.tradeNo = json.getString("tradeNo");
		return record;
	}

	public String getAmount() {
		return amount;
	}

	public String getChargeType() {
		return chargeType;
	}

	public int getState() {
		return state;
	}

	public String getDate() {
		return date;
	}

	public String getTradeNo() {
		return tradeNo;
	}
}
