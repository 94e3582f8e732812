/*
 * Forwards a click to the login activity, which shows its saved-account popup; this listener keeps
 * no state of its own.
 */
package com.norvetor.sdklm;

import android.view.View;

/**
 * 更多账号：弹出历史账号下拉框
 */
final class MoreAccountClickListener implements View.OnClickListener {
	final WMLoginActivity activity;

	MoreAccountClickListener(WMLoginActivity loginActivity) {
		super();
		this.activity = loginActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.showAccountPopup();
	}
}
