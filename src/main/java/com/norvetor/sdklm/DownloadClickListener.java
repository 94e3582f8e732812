/*
 * Chooses at click time between installing and downloading for the row's current app, using the
 * same getIsDone check as refreshDownloadState.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.entity.ApkInfo;
import com.norvetor.sdklm.utils.WMTools;

/**
 * The download button of an idle game row: installs the game when its apk is already downloaded,
 * otherwise starts the download.
 */
final class DownloadClickListener implements View.OnClickListener {
	final ApkAdapter.AppItemLayout itemLayout;

	DownloadClickListener(ApkAdapter.AppItemLayout itemLayout) {
		this.itemLayout = itemLayout;
	}

	public final void onClick(View view) {
		ApkInfo app = itemLayout.app;
		// Checked again on each click, so a download that has finished since the last refresh goes
		// to install.
		if (WMManager.getInstance(itemLayout.adapter.context).getIsDone(app.getPackageName())) {
			// getExpAppData gets 0 first and false last for every list install; the other
			// arguments come from the ApkInfo.
			WMTools.installApk(itemLayout.adapter.context, WMTools.getExpAppData(0, app.getName(), app.getIconUrl(),
					app.getPackageName(), app.getAppId(), app.getVersion(), app.getSize(), app.getDescription(), false));
		} else {
			// The size text is for display only; the download takes the length from the response.
			ApkAdapter.AppItemLayout.startDownload(itemLayout, app.getAdvertId(), app.getPackageName(), app.getName(),
					app.getDownloadUrl(), 0, app.getStar(), app.getCategory(), app.getIconUrl());
		}
	}
}
