package com.update.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏更新包下载器: 每个任务(以包名为标识)在自己的线程里用HTTP下载到 目录/包名.apk
 * (先写入.tmp, 完整后改名)。下载监听在下载线程回调; 界面回调(IUiCallBack)在主线程回调。
 * 任务只在下载期间登记, 结束(成功或失败)后移除。
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private static final int TIMEOUT = 15000;

	private static DownloadManager sInstance = null;

	private final Handler mHandler;
	private final Map<String, DownloadTask> mTaskMap = new HashMap<String, DownloadTask>();
	private volatile IUiCallBack mUiCallBack = null;

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			IUiCallBack callBack = mUiCallBack;
			if (callBack != null) {
				callBack.onRefresh();
			}
		}
	};

	/** 下载过程监听 (下载线程中回调) */
	public interface IDownloadLinstener {
		void onStartDownload(String urlString);

		void onDownloadCompleted(String urlString, File file);
	}

	/** 界面刷新监听 (主线程中回调) */
	public interface IUiCallBack {
		// 下载进度有变化
		void onRefresh();

		// 要下载的安装包已经存在, 没有再下载
		void onApkExist(DownloadTask task, File apkFile);
	}

	/** 一个下载任务 */
	public class DownloadTask implements Runnable {
		// 已下载的百分比 0-100
		public volatile long rate = 0;
		// 文件大小(字节), 服务器未给出时为-1
		public volatile long fileSize = 0;

		private final DownloadParams params;
		private final File file;
		private final IDownloadLinstener listener;

		DownloadTask(DownloadParams params, File file, IDownloadLinstener listener) {
			this.params = params;
			this.file = file;
			this.listener = listener;
		}

		@Override
		public void run() {
			listener.onStartDownload(params.url);
			File temp = new File(file.getPath() + ".tmp");
			boolean done = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				params.dir.mkdirs();
				conn = (HttpURLConnection) new URL(params.url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				fileSize = conn.getContentLength();
				mHandler.post(mRefresh);

				in = conn.getInputStream();
				out = new FileOutputStream(temp);
				byte[] buf = new byte[8192];
				long loaded = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					loaded += len;
					if (fileSize > 0) {
						long newRate = loaded * 100 / fileSize;
						if (newRate != rate) {
							rate = newRate;
							mHandler.post(mRefresh);
						}
					}
				}
				out.close();
				out = null;
				if (fileSize > 0 && loaded != fileSize) {
					throw new IOException("got " + loaded + " of " + fileSize + " bytes");
				}
				if (!temp.renameTo(file)) {
					throw new IOException("cannot rename " + temp + " to " + file);
				}
				fileSize = loaded;
				rate = 100;
				done = true;
			} catch (IOException e) {
				Log.w(TAG, "download " + params.url + " failed", e);
				temp.delete();
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// 最后一次刷新之后再移除任务
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mRefresh.run();
					synchronized (mTaskMap) {
						mTaskMap.remove(params.packageName);
					}
				}
			});
			if (done) {
				listener.onDownloadCompleted(params.url, file);
			}
		}
	}

	private DownloadManager(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public static synchronized DownloadManager getInstanse(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
		return sInstance;
	}

	public void setOnRefreshListener(IUiCallBack callBack) {
		mUiCallBack = callBack;
	}

	// 正在下载的任务, 没有时为null
	public DownloadTask getDownloadTask(String packageName) {
		synchronized (mTaskMap) {
			return mTaskMap.get(packageName);
		}
	}

	public void download(Context context, DownloadParams params, IDownloadLinstener listener) {
		final File file = new File(params.dir, params.packageName + ".apk");
		final DownloadTask task = new DownloadTask(params, file, listener);
		synchronized (mTaskMap) {
			if (mTaskMap.containsKey(params.packageName)) {
				// 已在下载中
				return;
			}
			if (file.exists()) {
				task.fileSize = file.length();
				task.rate = 100;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						IUiCallBack callBack = mUiCallBack;
						if (callBack != null) {
							callBack.onApkExist(task, file);
						}
					}
				});
				return;
			}
			mTaskMap.put(params.packageName, task);
		}
		new Thread(task, "download-" + params.packageName).start();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
