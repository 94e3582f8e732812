/*
 * Handles the Update button of the forced-update dialog: it dismisses that dialog and hands the
 * stored update info and activity to AppInitTask.showUpdateProgressDialog.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sdklm.entity.SDKInitInfo.AppUpdateInfo;

/**
 * "Update" in the forced-update dialog: closes it and opens the download progress dialog.
 */
final class UpdateClickListener implements View.OnClickListener {
	final AppInitTask task;
	final Dialog dialog;
	final AppUpdateInfo updateInfo;
	final Activity activity;

	UpdateClickListener(AppInitTask task, Dialog dialog, AppUpdateInfo updateInfo, Activity activity) {
		this.task = task;
		this.dialog = dialog;
		this.updateInfo = updateInfo;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		// The same AppUpdateInfo object the listener was built with is passed on unchanged; the
		// listener keeps no other state.
		task.showUpdateProgressDialog(updateInfo, activity);
	}
}
