/*
 * Posted as a Runnable; the null check skips the dismiss when the task has no progress dialog.
 */
package com.norvetor.sdklm.task;

/**
 * Closes the update progress dialog once the new APK is there; AppInitTask then starts the
 * installer.
 */
final class ApkInstallRunnable implements Runnable {
	final AppInitTask task;

	ApkInstallRunnable(AppInitTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (task.progressDialog != null) {
			task.progressDialog.dismiss();
		}
	}
}
