/*
 * Logs which activity dropped which request type, then cancels the task with true, so its result
 * is never delivered.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.norvetor.sdklm.utils.WMLogger;

/**
 * Cancelling a request dialog drops the request's result, so its callback is not called.
 */
final class ServerRequestCancelListener implements DialogInterface.OnCancelListener {
	final ServerRequestTask task;
	final Activity activity;

	ServerRequestCancelListener(ServerRequestTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The activity is used only for this log line.
		WMLogger.d(getClass(), activity.getClass().getSimpleName() + " cancelled request " + task.requestType);
		task.cancel(true);
	}
}
