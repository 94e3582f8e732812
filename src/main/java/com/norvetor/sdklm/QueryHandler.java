/*
 * Receives each QueryThread answer on the handler's thread and decides between success, another
 * poll and giving up. It uses queryRetries, which PollTask increments on each tick. The stop paths
 * call togglePolling(true); the keep-polling path calls togglePolling(false).
 */
package com.norvetor.sdklm;

import android.os.Handler;
import android.os.Message;

import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * 支付结果查询的处理器。已支付("1")：游戏支付时重新查询余额(callback 10，余额够付时打开余额支付对话框并关闭充值界面)，
 * 普通充值时提示充值成功并关闭充值界面。未支付：2秒后再查(PollTask)，共查MAX_QUERIES次；仍未支付则提示订单已提交(984)。
 */
final class QueryHandler extends Handler {

	/** Queries in all: the first one and MAX_QUERIES - 1 polls, 2 s apart. */
	static final int MAX_QUERIES = 10;

	final WMPayActivity payActivity;

	QueryHandler(WMPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		String result = (String) msg.obj;
		if ("1".equals(result)) {
			// Called only once at least one poll has run; an answer from the first query skips it.
			if (payActivity.queryRetries > 0) {
				payActivity.togglePolling(true);
			}
			payActivity.queryDialog.dismiss();
			if (payActivity.fromMode == 0) {
				// The top-up is in the wallet: the pay screen reads the new balance (callback 10), which
				// hands the game order to the wallet dialog once it covers the price; it lists the methods anew.
				payActivity.payMethods.clear();
				payActivity.payMethodAdapter.clear();
				payActivity.userInfo.setRequestType(10);
				new ServerRequestTask(payActivity, payActivity.userInfo, payActivity).execute();
			} else {
				DeviceUtils.showToast(payActivity, "充值成功!");
				payActivity.finish();
			}
		} else if (payActivity.queryRetries < MAX_QUERIES - 1) {
			payActivity.togglePolling(false);
		} else {
			payActivity.togglePolling(true);
			payActivity.queryDialog.dismiss();
			payActivity.onOrderSubmitted();
		}
		super.handleMessage(msg);
	}
}
