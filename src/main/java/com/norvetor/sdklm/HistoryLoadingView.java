/*
 * Ties the history screen's loading-state view to its record query.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.view.View;

import com.norvetor.sdklm.widget.LoadingStateView;

/**
 * 记录列表的加载状态界面，刷新时重新查询当前模式的记录
 */
final class HistoryLoadingView extends LoadingStateView {
	final WMHistoryActivity activity;

	HistoryLoadingView(WMHistoryActivity historyActivity, Context context, View view) {
		super(context, view);
		this.activity = historyActivity;
	}

	@Override
	public void onRefresh() {
		// mode is read when the refresh runs, so it reloads whichever mode the screen holds at
		// that moment.
		activity.queryRecords(activity.mode);
	}
}
