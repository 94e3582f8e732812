package com.norvetor.sdklm.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One running download: fetches params.url into params.dir on its own thread. The data goes to
 * fileName + ".tmp" first and is renamed to fileName only when it is complete, so a file under the
 * final name is always a whole download.
 */
public class DownloadTask implements Runnable {
	/** Percent done, 0 to 100. */
	public volatile long progress;

	final DownloadManager manager;
	final DownloadParams params;
	final DownloadManager.IDownloadLinstener listener;
	final File file;

	DownloadTask(DownloadManager manager, DownloadParams params, DownloadManager.IDownloadLinstener listener) {
		this.manager = manager;
		this.params = params;
		this.listener = listener;
		this.file = new File(params.dir, params.fileName);
	}

	@Override
	public void run() {
		listener.onStartDownload(params.packageName);
		File tmp = new File(params.dir, params.fileName + ".tmp");
		boolean done = false;
		for (int attempt = 0; attempt <= params.retryCount && !done; attempt++) {
			try {
				fetch(tmp);
				if (params.md5 != null && !params.md5.equalsIgnoreCase(md5Of(tmp))) {
					// a corrupt file is not worth continuing
					tmp.delete();
					throw new IOException("md5 mismatch: " + params.url);
				}
				if (file.exists()) {
					file.delete();
				}
				if (!tmp.renameTo(file)) {
					throw new IOException("cannot rename " + tmp + " to " + file);
				}
				done = true;
			} catch (IOException e) {
				e.printStackTrace();
				if (!params.resume) {
					tmp.delete();
				}
			}
		}
		if (done) {
			progress = 100;
			manager.onTaskFinished(this, file);
			listener.onDownloadCompleted(params.packageName, file);
		} else {
			manager.onTaskFinished(this, null);
		}
	}

	private void fetch(File tmp) throws IOException {
		if (!params.dir.exists()) {
			params.dir.mkdirs();
		}
		long loaded = (params.resume && tmp.exists()) ? tmp.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(params.url).openConnection();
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
				throw new IOException("HTTP " + code + " for " + params.url);
			}
			long length = -1;
			String lengthHeader = conn.getHeaderField("Content-Length");
			if (lengthHeader != null) {
				try {
					length = Long.parseLong(lengthHeader.trim());
				} catch (NumberFormatException e) {
					length = -1;
				}
			}
			long total = length >= 0 ? loaded + length : params.fileSize;
			in = conn.getInputStream();
			out = new FileOutputStream(tmp, loaded > 0);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				loaded += n;
				if (total > 0) {
					// 100 is reported only once the file is complete
					long percent = Math.min(99, loaded * 100 / total);
					if (percent != progress) {
						progress = percent;
						manager.postRefresh();
					}
				}
			}
			out.flush();
			if (length >= 0 && loaded != total) {
				throw new IOException("incomplete download: " + loaded + "/" + total + " " + params.url);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

	private static String md5Of(File f) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.toString());
		}
		InputStream in = new FileInputStream(f);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
