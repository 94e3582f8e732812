/*
 * One-method callback through which the auto-login dialog reports its single boolean outcome.
 */
package com.norvetor.sdklm.utils;

/**
 * Answer of the auto-login dialog: true when the countdown ran out, false when it was cancelled.
 */
public interface OnAutoLoginCallBackListener {
	void onResult(boolean login);
}
