/*
 * Starts WMActionActivity in mode 3 and leaves the login screen in place beneath it.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.view.View;

/**
 * 忘记密码：打开找回密码界面(WMActionActivity mode 3，联系客服)
 */
final class FindPwdClickListener implements View.OnClickListener {
	final WMLoginActivity activity;

	FindPwdClickListener(WMLoginActivity loginActivity) {
		super();
		this.activity = loginActivity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, WMActionActivity.class);
		// The same activity opened with mode 0 shows registration instead.
		intent.putExtra("mode", 3);
		activity.startActivity(intent);
	}
}
