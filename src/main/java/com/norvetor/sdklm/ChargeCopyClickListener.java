/*
 * Bound to one ChargeRecord when it is created, so each row needs its own instance.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.norvetor.sdklm.entity.ChargeRecord;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * 复制充值记录的交易号到粘贴板
 */
final class ChargeCopyClickListener implements View.OnClickListener {
	final ChargeHistoryAdapter adapter;
	final ChargeRecord record;

	ChargeCopyClickListener(ChargeHistoryAdapter adapter, ChargeRecord record) {
		super();
		this.adapter = adapter;
		this.record = record;
	}

	@Override
	public final void onClick(View view) {
		// The cast also holds on newer platform levels, because android.content.ClipboardManager
		// extends this class.
		ClipboardManager cm = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the clipboard held before.
		cm.setText(record.getTradeNo());
		DeviceUtils.showToast(adapter.context, "已复制到粘贴板上");
	}
}
