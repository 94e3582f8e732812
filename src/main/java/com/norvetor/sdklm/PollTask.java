/*
 * Each timer tick counts one more query on the activity and starts a new QueryThread; QueryHandler
 * reads the counter to decide when to stop.
 */
package com.norvetor.sdklm;

import java.util.TimerTask;

/**
 * 轮询：再查询一次支付结果
 */
final class PollTask extends TimerTask {

	final WMPayActivity payActivity;

	PollTask(WMPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public void run() {
		payActivity.queryRetries++;
		new QueryThread(payActivity).start();
	}
}
