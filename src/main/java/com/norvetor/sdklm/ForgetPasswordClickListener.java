/*
 * Switches WMActionActivity's flipper to page 1, sets step 7 and the forgot-password title.
 * BackClickListener2 undoes this from step 7.
 */
package com.norvetor.sdklm;

import android.view.View;

/**
 * 忘记密码点击
 * 
 *
 */
final class ForgetPasswordClickListener implements View.OnClickListener {
	
	final WMActionActivity activity;
	
	ForgetPasswordClickListener (WMActionActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewFlipper.setDisplayedChild(1);
		activity.step = 7;
		activity.titleText.setText("忘记密码");
	}
	    	
}
