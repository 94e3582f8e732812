/*
 * On each shake, unless FloatWindowMgr reports the small view dialog as showing, this flips
 * WMManager's exit-float flag. It then has FloatWindowMgr update all floating windows from the new
 * value, so successive shakes alternately hide and show the float icon.
 */
package com.norvetor.sdklm;

import com.norvetor.sdklm.utils.ShakeListener;
import com.norvetor.sdklm.widget.FloatWindowMgr;

/**
 * 摇晃手机切换隐藏/显示浮标
 * 
 *
 */
final class ShakeToggleListener implements ShakeListener.OnShakeListener {
	
    final BaseActivity activity;

    ShakeToggleListener(BaseActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onShake() {
		if (!FloatWindowMgr.isSmallViewDialogShowing()) {
			boolean isClosed = WMManager.getInstance(activity.hostActivity).getExitFloat();
			if (isClosed) {
				WMManager.getInstance(activity.hostActivity).setExitFloat(false);
			} else {
				WMManager.getInstance(activity.hostActivity).setExitFloat(true);
			}
			FloatWindowMgr.changeAllWindowsState(activity.getApplicationContext());
		}
	}
	    	
}
