/*
 * Starts WMActionActivity in mode 0 on top of the login screen.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.view.View;

/**
 * 快速注册：打开注册界面(WMActionActivity mode 0)。登录界面保留，注册并登录成功后由handleLoginResult关闭。
 */
final class FastRegisterClickListener implements View.OnClickListener {
	final WMLoginActivity activity;

	FastRegisterClickListener(WMLoginActivity loginActivity) {
		super();
		this.activity = loginActivity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, WMActionActivity.class);
		// WMActionActivity reads "mode"; FindPwdClickListener sends 3 for its own screen.
		intent.putExtra("mode", 0);
		activity.startActivity(intent);
	}
}
