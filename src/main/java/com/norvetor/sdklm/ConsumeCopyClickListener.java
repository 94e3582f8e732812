/*
 * Copies the trade number of the ConsumeRecord fixed at construction, then confirms with a toast
 * through the adapter's context.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.norvetor.sdklm.entity.ConsumeRecord;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * 复制消费记录的交易单号到粘贴板
 */
final class ConsumeCopyClickListener implements View.OnClickListener {
	final ConsumeHistoryAdapter adapter;
	final ConsumeRecord record;

	ConsumeCopyClickListener(ConsumeHistoryAdapter adapter, ConsumeRecord record) {
		super();
		this.adapter = adapter;
		this.record = record;
	}

	@Override
	public final void onClick(View view) {
		// The cast to the text-only ClipboardManager also works on later platforms, whose
		// clipboard service class extends it.
		ClipboardManager cm = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(record.getTradeNo());
		DeviceUtils.showToast(adapter.context, "已复制到粘贴板上");
	}
}
