/*
 * Runs a job in three steps: execute calls onPreExecute, starts one named thread for
 * doInBackground, and posts the result back through a main-looper Handler, where the cancel flag
 * is checked.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norvetor.sdklm.WMActionActivity;

/**
 * An asynchronous job of an SDK screen. execute() runs onPreExecute on the calling thread (the
 * main thread), doInBackground on a new thread, and then posts onPostExecute with its result to
 * the main looper. Every hook gets the activity given to the constructor. After cancel(..) the
 * result is dropped and onPostExecute does not run.
 */
public abstract class BaseTask {
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private Thread worker;

	public BaseTask(Activity activity) {
		this.activity = activity;
	}

	public final void execute() {
		onPreExecute(activity);
		// Each call starts a new thread and repoints worker at it.
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground(activity);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery, so a cancel that comes after doInBackground
						// returned but before this runs still drops the result.
						if (!cancelled) {
							onPostExecute(activity, result);
						}
					}
				});
			}
		}, getClass().getSimpleName());
		worker.start();
	}

	/**
	 * Drops the result of the running job. With mayInterrupt the worker thread is interrupted too.
	 */
	public final void cancel(boolean mayInterrupt) {
		// The flag is never reset, so a task cancelled before execute also drops the result of a
		// later run.
		cancelled = true;
		if (mayInterrupt && worker != null) {
			// Interrupting stops only work that checks the interrupt or blocks in an interruptible
			// call; otherwise doInBackground runs to its end and only its result is dropped.
			worker.interrupt();
		}
	}

	/**
	 * URL-encodes a value with the given charset, as WMActionActivity.encodeUrl does.
	 */
	protected final String encodeUrl(String value, String encoding) {
		return WMActionActivity.encodeUrl(value, encoding);
	}

	/** Runs on the calling thread before the job starts. */
	protected void onPreExecute(Object activity) {
	}

	/** The job itself, on the worker thread; its result goes to onPostExecute. */
	protected abstract Object doInBackground(Object activity);

	/** Runs on the main thread with the job's result unless the task was cancelled. */
	protected void onPostExecute(Object activity, Object result) {
	}
}
