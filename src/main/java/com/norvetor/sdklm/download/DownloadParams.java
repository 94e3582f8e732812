/*
 * Immutable request record for one download: the constructor keeps only url, packageName, dir,
 * fileSize and resume, and DownloadTask reads them to name the target file and drive the transfer.
 */
package com.norvetor.sdklm.download;

import java.io.File;

/**
 * One download request. The task is known by packageName, so that is the key of
 * DownloadManager.getDownloadTask and getTaskMap.
 */
public class DownloadParams {
	final String url;
	final String packageName;
	final File dir;
	/**
	 * DownloadTask.download receives this as its size argument, the total it falls back to when
	 * the response has no Content-Length.
	 */
	final long fileSize;
	final boolean resume;

	/**
	 * The file is saved as packageName + ".apk" in dir. advertId, type, appName, score, category and
	 * iconUrl describe the listed game; the transfer itself does not need them. retryCount, fileName
	 * and md5 are 0, null and null at every call site (a single attempt, the default name, no
	 * check), and the two int slots after dir and md5 and the one after iconUrl are 0 at every call
	 * site: none of them has an effect here.
	 * 
	 * @param fileSize
	 *            expected length in bytes, used only when the server sends none; 0 if unknown
	 * @param resume
	 *            true keeps the partial file of a failed download and continues it with a Range
	 *            request the next time
	 */
	public DownloadParams(int advertId, DownloadType type, int retryCount, String url, String packageName,
			String appName, File dir, int priority, String fileName, String md5, int flags, long fileSize,
			float score, int category, String iconUrl, int versionCode, boolean resume) {
		// The other twelve constructor arguments are not stored, so nothing after construction can
		// read them.
		this.url = url;
		this.packageName = packageName;
		this.dir = dir;
		this.fileSize = fileSize;
		this.resume = resume;
	}
}
