package com.norvetor.sdklm;

import android.view.View;

/**
 * 关闭
 * 
 *
 */
final class CloseClickListener implements View.OnClickListener {
	
    final WMPushMsgActivity activity;

    CloseClickListener(WMPushMsgActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	    	
}
