/*
 * Created by startDownload for one row, which receives every event of that download.
 */
package com.norvetor.sdklm;

import com.norvetor.sdklm.download.DownloadManager.IDownloadLinstener;

import java.io.File;

/**
 * Forwards a row's download events to its ProgressHandler: 0 on start, 1 on completion.
 */
final class ItemDownloadCallback implements IDownloadLinstener {
	final ApkAdapter.AppItemLayout itemLayout;

	ItemDownloadCallback(ApkAdapter.AppItemLayout itemLayout) {
		this.itemLayout = itemLayout;
	}

	/**
	 * packageName and file are dropped; the handler receives only the code.
	 */
	public final void onDownloadCompleted(String packageName, File file) {
		itemLayout.handler.sendEmptyMessage(1);
	}

	public final void onStartDownload(String packageName) {
		itemLayout.handler.sendEmptyMessage(0);
	}
}
