/*
 * Holds the six TextViews of one charge-history row together with the adapter that owns them.
 */
package com.norvetor.sdklm;

import android.widget.TextView;

/**
 * 充值记录一行的控件
 */
final class ChargeHistoryHolder {
	final ChargeHistoryAdapter adapter;
	TextView moneyText;
	TextView typeText;
	TextView stateText;
	TextView dateText;
	TextView tradeNoText;
	TextView copyText;

	ChargeHistoryHolder(ChargeHistoryAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
