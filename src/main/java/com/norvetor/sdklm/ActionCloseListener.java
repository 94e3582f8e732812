/*
 * Handles the close click on the action screen: step 5 finishes the activity, while step 4 flips
 * back to the first page and moves to step 5.
 */
package com.norvetor.sdklm;

import android.view.View;

final class ActionCloseListener implements View.OnClickListener {
	final WMActionActivity activity;

	ActionCloseListener(WMActionActivity actionActivity) {
		super();
		activity = actionActivity;
	}

	
	public final void onClick(View view) {
		if (activity.step == 5)
			activity.finish();
		else if (activity.step == 4) {
			activity.viewFlipper.setDisplayedChild(0);
			activity.step = 5;
			activity.titleText.setText("新用户注册");
		}
	}
}
