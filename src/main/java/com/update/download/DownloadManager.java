/*
 * Adapter over one private instance of the SDK's DownloadManager. getInstanse creates it lazily;
 * download, setOnRefreshListener and getDownloadTask forward to it and translate its task,
 * listener and parameter types into this package's own, keyed by package name. The subclass made
 * in the constructor changes how finished tasks are reported.
 */
package com.update.download;

import android.content.Context;

import com.norvetor.sdklm.download.DownloadType;

import java.io.File;

/**
 * 游戏更新包下载器: 每个任务(以包名为标识)下载到 目录/包名.apk。下载由SDK的下载器完成, 这里用它的
 * 一个单独实例, 免得SDK界面换掉游戏的界面监听。下载监听在下载线程回调; 界面回调(IUiCallBack)在主线程回调。
 * 任务只在下载期间登记, 结束(成功或失败)后移除。
 */
public class DownloadManager {

	/**
	 * Created by the first getInstanse call; the Context of later calls is ignored.
	 */
	private static DownloadManager sInstance = null;

	private final com.norvetor.sdklm.download.DownloadManager mLoader;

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

	/** 一个下载任务在取得时的进度 */
	public static class DownloadTask {
		// 已下载的百分比 0-100
		public final long rate;
		// 文件大小(字节), 服务器未给出时为0
		public final long fileSize;

		/**
		 * Copies progress and size at construction, so each object is a snapshot that does not
		 * follow the running download.
		 */
		DownloadTask(com.norvetor.sdklm.download.DownloadTask task) {
			rate = task.progress;
			fileSize = task.fileSize;
		}
	}

	private DownloadManager(Context context) {
		mLoader = new com.norvetor.sdklm.download.DownloadManager(context) {
			@Override
			protected void onTaskFinished(com.norvetor.sdklm.download.DownloadTask task, File file) {
				// 下载完成只回调 onDownloadCompleted; onApkExist 只报下载前已存在的安装包
				super.onTaskFinished(task, null);
			}
		};
	}

	/**
	 * synchronized so two threads calling at once cannot create two loaders.
	 */
	public static synchronized DownloadManager getInstanse(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
		return sInstance;
	}

	public void setOnRefreshListener(final IUiCallBack callBack) {
		// The adapter forwards each call unchecked, so a null callBack fails only when the loader
		// first calls it.
		mLoader.setOnRefreshListener(new com.norvetor.sdklm.download.DownloadManager.IUiCallBack() {
			@Override
			public void onRefresh() {
				callBack.onRefresh();
			}

			@Override
			public void onApkExist(com.norvetor.sdklm.download.DownloadTask task, File file) {
				callBack.onApkExist(new DownloadTask(task), file);
			}
		});
	}

	// 正在下载的任务, 没有时为null
	public DownloadTask getDownloadTask(String packageName) {
		com.norvetor.sdklm.download.DownloadTask task = mLoader.getDownloadTask(packageName);
		// A new snapshot on every call; poll again to see progress change.
		return task == null ? null : new DownloadTask(task);
	}

	public void download(Context context, final DownloadParams params, final IDownloadLinstener listener) {
		// Only url, packageName and dir come from params; every other field of the SDK parameters
		// is zero, null or false.
		mLoader.download(context, new com.norvetor.sdklm.download.DownloadParams(0, DownloadType.Normal, 0,
				params.url, params.packageName, null, params.dir, 0, null, null, 0, 0, 0f, 0, null, 0, false),
				new com.norvetor.sdklm.download.DownloadManager.IDownloadLinstener() {
					@Override
					public void onStartDownload(String packageName) {
						// The SDK reports the package name, but the game's listener is given the
						// URL it asked for instead.
						listener.onStartDownload(params.url);
					}

					@Override
					public void onDownloadCompleted(String packageName, File file) {
						listener.onDownloadCompleted(params.url, file);
					}
				});
	}
}
