/*
 * Click handler that finishes whichever Activity it was given, closing that screen on any click.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.view.View;

/**
 * 关闭
 * 
 *
 */
final class CloseClickListener implements View.OnClickListener {
	
    final Activity activity;

    CloseClickListener(Activity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	    	
}
