/*
 * Turns DownloadManager events for the detail screen into empty messages on
 * WMApkDetailActivity.handler.
 */
package com.norvetor.sdklm;

import com.norvetor.sdklm.download.DownloadManager.IDownloadLinstener;

import java.io.File;

/**
 * Forwards download events to the activity's handler as 0 on start and 1 on completion. These are
 * the codes DownloadHandler switches on.
 */
final class ApkDownloadListener implements IDownloadLinstener {
	final WMApkDetailActivity activity;

	ApkDownloadListener(WMApkDetailActivity detailActivity) {
		super();
		activity = detailActivity;
	}

	/**
	 * The package name and file are not passed on; only the code reaches the handler.
	 */
	public final void onDownloadCompleted(String s, File file) {
		activity.handler.sendEmptyMessage(1);
	}

	public final void onStartDownload(String s) {
		activity.handler.sendEmptyMessage(0);
	}
}
