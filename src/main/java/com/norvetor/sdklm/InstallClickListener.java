/*
 * Install button on the detail screen. If the manager reports the package as done, it installs
 * from that app's data; otherwise it starts a download with the app's advert id, name, package,
 * URL, rating, category and icon.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.utils.WMTools;

final class InstallClickListener implements View.OnClickListener {
	final WMApkDetailActivity activity;

	InstallClickListener(WMApkDetailActivity detailActivity) {
		super();
		activity = detailActivity;
	}

	public final void onClick(View view) {
		if (WMManager.getInstance(activity).getIsDone(activity.apkInfo.getPackageName())) {
			WMTools.installApk(activity, WMTools.getExpAppData(0, activity.apkInfo.getName(), activity.apkInfo.getIconUrl(),
					activity.apkInfo.getPackageName(), activity.apkInfo.getAppId(), activity.apkInfo.getVersion(), activity.apkInfo.getSize(),
					activity.apkInfo.getDescription(), false));
		}else{
			WMApkDetailActivity.startDownload(activity, activity.apkInfo.getAdvertId(), activity.apkInfo.getName(),
					activity.apkInfo.getPackageName(), activity.apkInfo.getDownloadUrl(), 0, activity.apkInfo.getStar(),
					activity.apkInfo.getCategory(), activity.apkInfo.getIconUrl());
		}
	}
}
