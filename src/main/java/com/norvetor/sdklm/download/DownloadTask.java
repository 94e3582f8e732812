/*
 * Downloads one file on a worker thread and reports to a DownloadManager and a listener. run()
 * announces the start and calls the static download(). On success it sets progress to 100 and
 * hands the file to the manager and then the listener; on IOException only the manager is told,
 * with null. download() writes into a .tmp sibling, publishes fileSize and progress on the task as
 * bytes arrive, and renames the .tmp into place once the length check passes. The two public
 * fields are volatile so a thread other than the downloading one sees their latest values.
 */
package com.norvetor.sdklm.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One running download: fetches params.url into params.dir/packageName.apk on its own thread.
 */
public class DownloadTask implements Runnable {
	/** Percent done, 0 to 100. */
	public volatile long progress;
	/** Length in bytes once the server answered; 0 before, or when neither it nor params give one. */
	public volatile long fileSize;

	final DownloadManager manager;
	final DownloadParams params;
	final DownloadManager.IDownloadLinstener listener;
	final File file;

	DownloadTask(DownloadManager manager, DownloadParams params, DownloadManager.IDownloadLinstener listener) {
		this.manager = manager;
		this.params = params;
		this.listener = listener;
		this.file = new File(params.dir, params.packageName + ".apk");
	}

	@Override
	public void run() {
		listener.onStartDownload(params.packageName);
		try {
			download(params.url, file, params.resume, params.fileSize, this);
		} catch (IOException e) {
			e.printStackTrace();
			manager.onTaskFinished(this, null);
			return;
		}
		// Forced to 100 here because the loop only moves progress when a total is known; with no
		// size it would otherwise stay 0.
		progress = 100;
		manager.onTaskFinished(this, file);
		listener.onDownloadCompleted(params.packageName, file);
	}

	/**
	 * GETs url into file. The data goes to file + ".tmp" first and is renamed to file only when it
	 * is complete, so a file under the final name is always a whole download. With resume, a .tmp
	 * left by an earlier failure is continued with a Range request and a failed download keeps its
	 * .tmp; without, the .tmp of a failure is deleted. size is the length to expect when the server
	 * sends none (0: unknown). task, if not null, follows fileSize and progress, and each change of
	 * progress refreshes its manager's screen.
	 */
	public static void download(String url, File file, boolean resume, long size, DownloadTask task)
			throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		file.getParentFile().mkdirs();
		// Bytes already on disk to continue from; 0 when resume is off or no .tmp exists, which
		// also means no Range header and a fresh file.
		long loaded = (resume && tmp.exists()) ? tmp.length() : 0;
		boolean done = false;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			if (loaded > 0) {
				conn.setRequestProperty("Range", "bytes=" + loaded + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// the server sends the whole file, so it is written from the start
				loaded = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			long length = conn.getContentLength();
			// Example: a 4000-byte .tmp answered with 206 and Content-Length 6000 gives total
			// 10000; a 200 with Content-Length 10000 reset loaded to 0, so total is also 10000;
			// without a length, total is size, possibly 0.
			long total = length >= 0 ? loaded + length : size;
			if (task != null) {
				task.fileSize = total;
			}
			in = conn.getInputStream();
			// Appends only when continuing a partial file after a 206; otherwise the .tmp is
			// truncated.
			out = new FileOutputStream(tmp, loaded > 0);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				loaded += n;
				if (task != null && total > 0) {
					// an estimated size may be short of the real one
					long percent = Math.min(100, loaded * 100 / total);
					// Refreshing only when the whole percent changes caps refreshes at about 101
					// per download, not one per 8 KB buffer.
					if (percent != task.progress) {
						task.progress = percent;
						task.manager.postRefresh();
					}
				}
			}
			if (length >= 0 && loaded != total) {
				throw new IOException("incomplete download: " + loaded + "/" + total + " " + url);
			}
			done = true;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			if (!done && !resume) {
				tmp.delete();
			}
		}
		// Any file already under the final name is deleted first because File.renameTo may fail
		// when the target exists.
		file.delete();
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot rename " + tmp + " to " + file);
		}
	}
}
