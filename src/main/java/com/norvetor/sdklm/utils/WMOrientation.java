/*
 * Maps the two supported orientations to ActivityInfo constants; getValue returns the constant,
 * the form Activity.setRequestedOrientation takes.
 */
package com.norvetor.sdklm.utils;

import android.content.pm.ActivityInfo;

/**
 * Screen orientation of the SDK screens; the value is the platform's requested-orientation value.
 */
public enum WMOrientation {
	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	private final int value;

	WMOrientation(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
