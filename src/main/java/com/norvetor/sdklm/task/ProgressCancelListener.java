/*
 * Handles the cancel button in three steps: detach the task from DownloadManager's refreshes,
 * dismiss the dialog, then finish the activity.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.view.View;

import com.norvetor.sdklm.download.DownloadManager;

/**
 * "Cancel" in the update progress dialog: stops the progress reports to the task, closes the
 * dialog and, the update being required, the game's activity.
 */
final class ProgressCancelListener implements View.OnClickListener {
	final AppInitTask task;
	final Activity activity;

	ProgressCancelListener(AppInitTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Detaching first means later progress refreshes no longer reach a task whose dialog is
		// gone.
		DownloadManager.getInstanse(activity).setOnRefreshListener(null);
		task.progressDialog.dismiss();
		activity.finish();
	}
}
