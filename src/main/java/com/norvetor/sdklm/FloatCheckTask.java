/*
 * Each run checks the top activity on the timer thread and then applies the result on the main
 * thread.
 */
package com.norvetor.sdklm;

import android.content.Context;

import com.norvetor.sdklm.widget.FloatWindowMgr;

import java.util.TimerTask;

/**
 * Run by WMFloatService's timer: shows the float icon while the game itself is on top and the
 * user has not exited the float, and removes the float windows while anything else is on top.
 * The windows are changed on the service's main-thread handler.
 */
final class FloatCheckTask extends TimerTask {
	final WMFloatService service;

	FloatCheckTask(WMFloatService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Read on the timer thread; the posted runnable sees the value from when the timer fired.
		final boolean gameOnTop = WMFloatService.isGameActivityOnTop(service);
		service.handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the main thread, so a service that stopped after the post
				// changes no windows.
				if (!service.running) {
					return;
				}
				Context context = WMManager.getInstance(service).getSdkInitInfo().getContext();
				if (gameOnTop) {
					// Skipped while a window already shows, so repeated ticks never stack icons.
					if (!FloatWindowMgr.isWindowShowing() && !WMManager.getInstance(service).getExitFloat()) {
						FloatWindowMgr.createSmallWindow(context);
					}
				} else if (FloatWindowMgr.isWindowShowing()) {
					FloatWindowMgr.removeBigWindow(context);
					FloatWindowMgr.removeSmallWindow(context);
				}
			}
		});
	}
}
