/*
 * download checks the task map under its lock. It then either reports a file that already exists
 * or registers the task and starts a thread that runs it. When the task ends it calls
 * onTaskFinished, which removes it from the map and posts the screen events through a Handler on
 * the main looper.
 */
package com.norvetor.sdklm.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads apk files on background threads, one thread per task. A task stays in the task map,
 * keyed by its package name, only while it runs; so getDownloadTask returns null both before a
 * download and after it ended (finished or failed).
 * <p>
 * IDownloadLinstener calls come on the download thread. IUiCallBack calls are posted to the main
 * thread and go to the one listener set at that moment.
 */
public class DownloadManager {

	/** Per-request events. */
	public interface IDownloadLinstener {
		void onStartDownload(String packageName);

		void onDownloadCompleted(String packageName, File file);
	}

	/** Screen-side events, see setOnRefreshListener. */
	public interface IUiCallBack {
		/** Some task's progress changed, or a task ended. */
		void onRefresh();

		/** The apk of a request is on disk: it was already there, or its download just finished. */
		void onApkExist(DownloadTask task, File file);
	}

	private static DownloadManager instance;

	/**
	 * A concurrent map, so reads such as getDownloadTask need no lock; download still locks it so
	 * the check and the put form one step.
	 */
	private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<String, DownloadTask>();
	private final Handler handler;
	/**
	 * Volatile so that runnables on the main thread see a listener set from any thread.
	 */
	private volatile IUiCallBack uiCallBack;

	/** Screens of the SDK share getInstanse's manager; a separate one keeps its own tasks and listener. */
	protected DownloadManager(Context context) {
		// Bound to the main looper whatever thread builds the manager, so every posted runnable
		// runs on the main thread.
		handler = new Handler(context.getMainLooper());
	}

	public static synchronized DownloadManager getInstanse(Context context) {
		if (instance == null) {
			// Built on the application context, so the singleton never holds on to an activity.
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Running tasks by package name. */
	public Map<String, DownloadTask> getTaskMap() {
		return taskMap;
	}

	public DownloadTask getDownloadTask(String packageName) {
		if (packageName == null) {
			return null;
		}
		return taskMap.get(packageName);
	}

	/** null stops the screen-side events. */
	public void setOnRefreshListener(IUiCallBack callBack) {
		uiCallBack = callBack;
	}

	/**
	 * Starts the download unless one for the same package is running. If the file is already in
	 * params' dir, nothing is fetched and IUiCallBack.onApkExist is called instead.
	 */
	public void download(Context context, DownloadParams params, IDownloadLinstener listener) {
		DownloadTask task;
		synchronized (taskMap) {
			if (taskMap.containsKey(params.packageName)) {
				return;
			}
			task = new DownloadTask(this, params, listener);
			// An existing file gets progress 100 and is reported without entering the map, so
			// getDownloadTask still returns null for that package.
			if (task.file.exists()) {
				task.progress = 100;
				postApkExist(task, task.file);
				return;
			}
			taskMap.put(params.packageName, task);
		}
		// The refresh and the thread start happen outside the lock; the task is already in the
		// map, so a second call for the same package returns early.
		postRefresh();
		new Thread(task, "download-" + params.packageName).start();
	}

	/**
	 * file is null when the download failed. The task leaves the map on the main thread, just before
	 * the refresh, so a screen that looks it up twice in one callback finds it both times or neither.
	 */
	protected void onTaskFinished(final DownloadTask task, File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				taskMap.remove(task.params.packageName);
			}
		});
		// Posted after the removal on the same handler, so the refresh runs after the task has
		// left the map.
		postRefresh();
		if (file != null) {
			postApkExist(task, file);
		}
	}

	final void postRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read once into a local, so one cleared between the check and the
				// call is never invoked as null.
				IUiCallBack callBack = uiCallBack;
				if (callBack != null) {
					callBack.onRefresh();
				}
			}
		});
	}

	private void postApkExist(final DownloadTask task, final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				IUiCallBack callBack = uiCallBack;
				if (callBack != null) {
					callBack.onApkExist(task, file);
				}
			}
		});
	}
}
