/*
 * Handles the Cancel button of the forced-update dialog by dismissing the dialog and then
 * finishing the activity it was shown over, so the game cannot go on without updating.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * "Cancel" in the forced-update dialog: the update is required, so declining closes the game's
 * activity.
 */
final class UpdateCancelListener implements View.OnClickListener {
	final AppInitTask task;
	final Dialog dialog;
	final Activity activity;

	UpdateCancelListener(AppInitTask task, Dialog dialog, Activity activity) {
		this.task = task;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dismissing before finish keeps the dialog from outliving the window of the activity it
		// belongs to.
		dialog.dismiss();
		activity.finish();
	}
}
