/*
 * Holds only the Activity the login screen is opened from, set by the caller.
 */
package com.sdklm.entity;

import android.app.Activity;

/**
 * 登录参数：从哪个界面打开登录页
 */
public class SDKLoginInfo {
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
