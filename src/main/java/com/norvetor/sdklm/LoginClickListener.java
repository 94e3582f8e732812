/*
 * Reads the account and password fields on each click and stops if either DeviceUtils check fails.
 * Otherwise it packs them, with the remember-password choice, into a UserInfo and sends it through
 * a ServerRequestTask. The activity is passed both as the context and as the receiver of the
 * result.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * 登录：校验账号(4-20位)和密码(6-16位)，再发送登录请求(类型0)，结果回到WMLoginActivity.callback。
 * 勾选"记住密码"时登录成功后保存密码。
 */
final class LoginClickListener implements View.OnClickListener {
	final WMLoginActivity activity;

	LoginClickListener(WMLoginActivity loginActivity) {
		super();
		this.activity = loginActivity;
	}

	@Override
	public final void onClick(View view) {
		String account = activity.accountEdit.getText().toString();
		String password = activity.pwdEdit.getText().toString();
		// The check helpers toast the first rule that fails.
		if (!DeviceUtils.checkAccount4To20(activity, account)
				|| !DeviceUtils.checkPassword(activity, password)) {
			return;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setAccount(account);
		userInfo.setPassword(password);
		userInfo.setSaveFlag(activity.rememberPasswordBox.isChecked());
		userInfo.setRequestType(0);
		// The task is stored on the activity, so the activity holds the request it started.
		activity.task = new ServerRequestTask(activity, userInfo, activity);
		activity.task.execute();
	}
}
