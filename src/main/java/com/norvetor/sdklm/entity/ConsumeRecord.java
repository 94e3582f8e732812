/*
 * Read-only row of the wallet spending list: fromJson fills the four private text fields and the
 * getters return them unchanged.
 */
package com.norvetor.sdklm.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录(listConsumeVirtualCurrencyBean的list中的一项)
 */
public final class ConsumeRecord {
	/** 消费麦币 */
	private String amount;
	/** 游戏 */
	private String gameName;
	/** 支出时间 */
	private String date;
	/** 交易单号 */
	private String tradeNo;

	/**
	 * Reads one row. Every key is required; a missing one throws, as the rest of the reply parsing does.
	 */
	public static ConsumeRecord fromJson(JSONObject json) throws JSONException {
		// amount stays text as sent, so any sum or comparison must parse it first; a missing key
		// throws before the record is returned.
		ConsumeRecord record = new ConsumeRecord();
		record.amount = json.getString("amount");
		record.gameName = json.getString("gameName");
		record.date = json.getString("date");
		record.tradeNo = json.getString("tradeNo");
		return record;
	}

	public String getAmount() {
		return amount;
	}

	public String getGameName() {
		return gameName;
	}

	public String getDate() {
		return date;
	}

	public String getTradeNo() {
		return tradeNo;
	}
}
