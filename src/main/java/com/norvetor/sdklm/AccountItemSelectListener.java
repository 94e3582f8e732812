/*
 * Passes the position of the chosen history-account entry unchanged to
 * WMLoginActivity.selectAccount, where all the lookup happens.
 */
package com.norvetor.sdklm;

import com.norvetor.sdklm.widget.SpinerAbstractAdapter;

/**
 * 历史账号下拉框的条目选择：把所选账号(及保存的密码)填入登录框
 */
final class AccountItemSelectListener implements SpinerAbstractAdapter.IOnItemSelectListener {
	final WMLoginActivity activity;

	AccountItemSelectListener(WMLoginActivity loginActivity) {
		super();
		this.activity = loginActivity;
	}

	@Override
	public final void onItemClick(int position) {
		activity.selectAccount(position);
	}
}
