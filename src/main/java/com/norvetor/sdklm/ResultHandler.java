/*
 * Parses the status out of the result string passed as the message object. On success it branches
 * on fromMode: mode 0 hands over to waitForPayResult(1); any other mode reports success and closes
 * the pay screen.
 */
package com.norvetor.sdklm;

import android.os.Handler;
import android.os.Message;

import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;

/**
 * 支付宝支付结果处理器。结果串形如 resultStatus={9000};memo={...};result={...}，9000为支付成功：
 * 游戏支付时查询支付结果，普通充值时提示充值成功并关闭；其他状态为支付失败(992)。
 */
final class ResultHandler extends Handler {

	final WMPayActivity payActivity;

	ResultHandler(WMPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		String result = (String) msg.obj;
		WMLogger.d(this.getClass(), "alipay result: " + result);
		// A null result, or one without the key, gives null; that fails the comparison and counts
		// as a failure.
		if ("9000".equals(resultStatus(result))) {
			if (payActivity.fromMode == 0) {
				payActivity.waitForPayResult(1);
			} else {
				DeviceUtils.showToast(payActivity, "充值成功!");
				payActivity.finish();
			}
		} else {
			DeviceUtils.showToast(payActivity, "支付失败!");
			payActivity.notifyPayResult(WMStatusCode.fail_ali_not9000);
		}
		super.handleMessage(msg);
	}

	/** The text between "resultStatus={" and the next "}", or null. */
	private static String resultStatus(String result) {
		String key = "resultStatus={";
		if (result == null || !result.contains(key)) {
			return null;
		}
		int start = result.indexOf(key) + key.length();
		// Example: "resultStatus={9000};memo={}" puts start just past the first brace and end at
		// the next "}", giving "9000"; if no closing brace follows, the result is null.
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
