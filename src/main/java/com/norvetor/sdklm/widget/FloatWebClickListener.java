/*
 * Handles the web-site entry of the big float window: it starts the exit animation on the window's
 * current side, then starts WMMainActivity in float-view mode with showTabId 3, the tab that
 * activity is asked to open on.
 */
package com.norvetor.sdklm.widget;

import android.content.Intent;
import android.view.View;

import com.norvetor.sdklm.FragmentWeb;
import com.norvetor.sdklm.WMMainActivity;

/**
 * 游戏官网 (web site) entry of the big float window: collapses the window and opens the user center on tab 3.
 */
final class FloatWebClickListener implements View.OnClickListener {
	final FloatWindowBigView bigView;

	FloatWebClickListener(FloatWindowBigView bigView) {
		this.bigView = bigView;
	}

	@Override
	public final void onClick(View view) {
		FloatWindowBigView.playExitAnimation(bigView, bigView.side);
		Intent intent = new Intent(bigView.context, WMMainActivity.class);
		intent.putExtra("showTabId", 3);
		intent.putExtra(FragmentWeb.MODE, FragmentWeb.MODE_FLOAT_VIEW);
		// NEW_TASK is required when bigView.context is not an Activity, as starting an activity
		// from any other context throws without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bigView.context.startActivity(intent);
	}
}
