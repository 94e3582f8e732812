/*
 * Forwards the dialog's cancel event to AppInitTask.cancel(true); true allows the running request
 * to be interrupted as well as abandoned.
 */
package com.norvetor.sdklm.task;

import android.content.DialogInterface;

/**
 * Cancelling the init loading dialog cancels the init request.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final AppInitTask task;

	LoadingCancelListener(AppInitTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
