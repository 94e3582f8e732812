/*
 * Routes the button through the dialog's cancel, so the button and any other cancel of the dialog
 * share its single cancel listener.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.view.View;

/**
 * The cancel button of a request dialog: cancels the dialog, whose cancel listener then cancels
 * the request. Nothing is done once the activity is finishing.
 */
final class ServerRequestListener implements View.OnClickListener {
	final ServerRequestTask task;
	final Activity activity;

	ServerRequestListener(ServerRequestTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Skipped once the activity is finishing, when its dialog may already be going away.
		if (!activity.isFinishing()) {
			task.loadingDialog.cancel();
		}
	}
}
