/*
 * Immutable value handed to the downloader; only packageName is public, so other packages can read
 * just that field.
 */
package com.update.download;

import java.io.File;

/**
 * 一次下载的参数: 下载地址, 任务标识(包名)和保存目录; 文件保存为 目录/包名.apk
 */
public class DownloadParams {

	final String url;
	public final String packageName;
	final File dir;

	public DownloadParams(String url, String packageName, File dir) {
		this.url = url;
		this.packageName = packageName;
		this.dir = dir;
	}
}
