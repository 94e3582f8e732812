/*
 * Forwards a click to the web fragment held by the main activity, calling its go2GuanWang.
 */
package com.norvetor.sdklm;

import android.view.View;

/**
 * 主页：游戏官网页签回到官网首页
 */
final class ReturnClickListener implements View.OnClickListener {
	final WMMainActivity activity;

	ReturnClickListener(WMMainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		// The button is shown only on the web tab, whose fragment exists by then.
		activity.fragmentWeb.go2GuanWang();
	}
}
