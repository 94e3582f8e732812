/*
 * Handles the back click for WMActionActivity's password screens: at step 6 it closes the
 * activity, and at step 7 it returns to flipper page 0, step 6 and the change-password title.
 */
package com.norvetor.sdklm;

import android.view.View;

/**
 * 后退点击
 * 
 *
 */
final class BackClickListener2 implements View.OnClickListener {
	
	final WMActionActivity activity;
	
	BackClickListener2 (WMActionActivity loginActivity) {
	    this.activity = loginActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.step == 6) {
			activity.finish();
		} else if (activity.step == 7) {
			activity.step = 6;
			activity.viewFlipper.setDisplayedChild(0);
			activity.titleText.setText("修改密码");
		}
	}
	    	
}
