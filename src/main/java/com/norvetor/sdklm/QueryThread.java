/*
 * Builds the query parameters and encodes them with Codec. The result is URL-encoded into the p
 * parameter of the findOrderStatus address on the debug or release base, fetched with HttpUtils,
 * and the trimmed body is posted to queryHandler. Each run makes one query; PollTask starts a new
 * thread for each poll.
 */
package com.norvetor.sdklm;

import android.os.Message;

import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 查询支付结果线程：向平台查询当前订单(orderId)的支付结果，查询方式为queryMode，
 * 平台的应答原文("1" 已支付，"0" 未支付，无应答为null)交给queryHandler。
 */
final class QueryThread extends Thread {

	final WMPayActivity payActivity;

	QueryThread(WMPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public void run() {
		String baseUrl;
		if (SdkConfig.debugMode) {
			baseUrl = SdkConfig.testUrl;
		} else {
			baseUrl = SdkConfig.sdkUrl;
		}
		String params = "order_id=" + payActivity.orderId + "&mode=" + payActivity.queryMode
				+ "&user_name=" + payActivity.userInfo.getAccount() + "&idx="
				+ System.currentTimeMillis();
		String url = baseUrl + "/action/user/findOrderStatus?p="
				+ WMPayActivity.urlEncode(Codec.encode(params), "utf-8");

		// Stays null when there is no entity or reading the body fails.
		String result = null;
		HttpEntity entity = HttpUtils.request(payActivity, url);
		if (entity != null) {
			try {
				result = EntityUtils.toString(entity).trim();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		WMLogger.d(this.getClass(), "order " + payActivity.orderId + " query: " + result);

		// A message is sent on every run, even with a null result, so the handler always gets to
		// decide whether to poll again.
		Message m = payActivity.queryHandler.obtainMessage();
		m.obj = result;
		payActivity.queryHandler.sendMessage(m);
	}
}
