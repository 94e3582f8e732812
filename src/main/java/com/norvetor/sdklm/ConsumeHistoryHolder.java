/*
 * Holds the five TextViews of one consume-history row and the adapter that owns them.
 */
package com.norvetor.sdklm;

import android.widget.TextView;

/**
 * 消费记录一行的控件
 */
final class ConsumeHistoryHolder {
	final ConsumeHistoryAdapter adapter;
	TextView coinText;
	TextView gameText;
	TextView dateText;
	TextView tradeNoText;
	TextView copyText;

	ConsumeHistoryHolder(ConsumeHistoryAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
