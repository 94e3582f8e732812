/*
 * The return button's listener; finish removes the history screen and shows the screen that
 * started it.
 */
package com.norvetor.sdklm;

import android.view.View;

/**
 * 返回：关闭记录界面
 */
final class HistoryReturnListener implements View.OnClickListener {
	final WMHistoryActivity activity;

	HistoryReturnListener(WMHistoryActivity historyActivity) {
		super();
		this.activity = historyActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
