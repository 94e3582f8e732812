package com.norvetor.sdklm.download;

import java.io.File;

/**
 * One download request. The task is known by packageName, so that is the key of
 * DownloadManager.getDownloadTask and getTaskMap.
 */
public class DownloadParams {
	final int retryCount;
	final String url;
	final String packageName;
	final File dir;
	final String fileName;
	final String md5;
	final long fileSize;
	final boolean resume;

	/**
	 * advertId, type, appName, score, category and iconUrl describe the listed game; the transfer
	 * itself does not need them. The two int slots after dir and md5 and the one after iconUrl
	 * are 0 at every call site and have no effect here.
	 * 
	 * @param retryCount
	 *            further attempts after a failed one (0: a single attempt)
	 * @param fileName
	 *            name of the file in dir; null gives packageName + ".apk"
	 * @param md5
	 *            expected MD5 (hex) of the file; null skips the check
	 * @param fileSize
	 *            expected length in bytes, used only when the server sends none; 0 if unknown
	 * @param resume
	 *            true keeps the partial file of a failed attempt and continues it with a Range
	 *            request
	 */
	public DownloadParams(int advertId, DownloadType type, int retryCount, String url, String packageName,
			String appName, File dir, int priority, String fileName, String md5, int flags, long fileSize,
			float score, int category, String iconUrl, int versionCode, boolean resume) {
		this.retryCount = retryCount;
		this.url = url;
		this.packageName = packageName;
		this.dir = dir;
		this.fileName = fileName != null ? fileName : packageName + ".apk";
		this.md5 = md5;
		this.fileSize = fileSize;
		this.resume = resume;
	}
}
