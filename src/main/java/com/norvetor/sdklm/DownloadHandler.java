/*
 * Handler that updates the detail screen from download messages: what 0 shows a wait text on the
 * install button, what 1 refreshes the download state, other codes are ignored.
 */
package com.norvetor.sdklm;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
	final WMApkDetailActivity activity;

	DownloadHandler(WMApkDetailActivity detailActivity) {
		// With no Looper argument, messages run on the thread that creates this handler.
		super();
		activity = detailActivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 0:
			activity.installButton.setText("请稍候...");
			break;
		case 1:
			activity.refreshDownloadState();
			break;
		}
	}
}
