/*
 * A Runnable for a worker thread that passes the Alipay result string back to WMPayActivity
 * through its resultHandler.
 */
package com.norvetor.sdklm;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付线程：把签好名的订单交给支付宝插件(会阻塞到支付结束)，结果串交给resultHandler。
 */
final class AlipayThread implements Runnable {
	final WMPayActivity payActivity;
	final String payInfo;

	AlipayThread(WMPayActivity payActivity, String payInfo) {
		super();
		this.payActivity = payActivity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(payActivity);
		// pay blocks, so run must not be on the main thread.
		String result = alipay.pay(payInfo);
		Message m = payActivity.resultHandler.obtainMessage();
		m.obj = result;
		payActivity.resultHandler.sendMessage(m);
	}
}
