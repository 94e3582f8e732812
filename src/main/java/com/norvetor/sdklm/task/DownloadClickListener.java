/*
 * Turns a click into an update download: it builds DownloadParams from the update info and the
 * host app, then registers the task as refresh listener before starting the download with the task
 * as download listener.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.view.View;

import com.sdklm.entity.SDKInitInfo.AppUpdateInfo;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.download.DownloadManager;
import com.norvetor.sdklm.download.DownloadParams;
import com.norvetor.sdklm.download.DownloadType;

import java.io.File;

/**
 * "Download" in the update progress dialog: downloads the new APK of the host app, keyed by its
 * package name, into WMManager.downloadPath. Progress and the finished file go to the task.
 */
final class DownloadClickListener implements View.OnClickListener {
	final AppInitTask task;
	final AppUpdateInfo updateInfo;
	final Activity activity;

	DownloadClickListener(AppInitTask task, AppUpdateInfo updateInfo, Activity activity) {
		this.task = task;
		this.updateInfo = updateInfo;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Disabled at once so further clicks cannot start a second download of the same package.
		view.setEnabled(false);
		String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		// updateSize is in MB
		long size = (long) (updateInfo.updateSize * 1024 * 1024);
		// resume true lets a later attempt continue a partial file; the size is used only when the
		// server sends no length.
		DownloadParams params = new DownloadParams(0, DownloadType.Normal, 0, updateInfo.updateUrl,
				activity.getPackageName(), appName, new File(WMManager.downloadPath), 0, null, null, 0, size,
				0f, 0, null, 0, true);
		DownloadManager manager = DownloadManager.getInstanse(activity);
		manager.setOnRefreshListener(task);
		manager.download(activity, params, task);
	}
}
