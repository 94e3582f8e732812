/*
 * Register button on the action screen. Only when the agreement box is checked and the account and
 * password pass the DeviceUtils checks does it build a UserInfo with request type 1 and run a
 * ServerRequestTask stored in activity.task; an unchecked box only shows a toast.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;

final class SubmitClickListener implements View.OnClickListener {
	final WMActionActivity activity;

	SubmitClickListener(WMActionActivity actionActivity) {
		super();
		activity = actionActivity;
	}
	public final void onClick(View view) {
		if (activity.agreeCheckBox.isChecked()) {
			String account = activity.accountEdit.getText().toString();
			String password = activity.pwdEdit.getText().toString();
			if (DeviceUtils.checkAccount6To20(activity, account) && DeviceUtils.checkPassword(activity, password)) {
				UserInfo userInfo = new UserInfo();
				userInfo.setAccount(account);
				userInfo.setPassword(password);
				userInfo.setRequestType(1); //注册
				// activity.activity is passed both as the context and as the callback receiver.
				activity.task =  new ServerRequestTask(activity.activity, userInfo, activity.activity);
				activity.task.execute();
			}
		} else
			DeviceUtils.showToast(activity,"请先阅读协议并勾选");
	}
}
