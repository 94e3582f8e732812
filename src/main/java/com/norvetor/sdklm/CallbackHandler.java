/*
 * Handles payment messages for WMPayActivity. A what of 100 carries a card order result, which is
 * checked and then passed on to PayTask. 101, 104 and 105 report status 1, 2 and 0 through
 * notifyPayResult, and 102 is ignored.
 */
package com.norvetor.sdklm;

import android.os.Handler;
import android.os.Message;

import com.norvetor.sdklm.pay.yee.card.CardPayResult;
import com.norvetor.sdklm.task.PayTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;

/**
 * 支付结果处理器
 * 
 */
final class CallbackHandler extends Handler {
	
    final WMPayActivity payActivity;

    CallbackHandler(WMPayActivity payActivity) {
	    this.payActivity = payActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// For what 100, obj must be a CardPayResult.
		if (msg.what == 100) {
			CardPayResult rs = (CardPayResult)msg.obj;
			//r1 为 "1" 时表示订单提交成功
			WMLogger.d(this.getClass(), "r0: " + rs.getR0Cmd() + ", r1: " + rs.getR1Code() + ", r6: " + rs.getR6Order() + ", rq: " + rs.getRqReturnMsg() + ", hmac: " + rs.getHmac());
			// Stored before the check, so a rejected order still leaves its hmac and r1 on the
			// activity.
			payActivity.orderSignature = rs.getHmac();
			payActivity.orderStatus = rs.getR1Code();
			// r1 must not be null; it is compared as the string "1".
			if (rs.getR1Code().equals("1")) {
				//验证数据合法性，出示数据给用户
				String uri = "getR0_Cmd=" + rs.getR0Cmd() + "&getR1_Code=" + rs.getR1Code() + "&getR6_Order=" + rs.getR6Order() + "&getRq_ReturnMsg=" + rs.getRqReturnMsg();
				PayTask onLinePayTask = new PayTask(payActivity, uri, 2);
				onLinePayTask.execute();
			} else {
				DeviceUtils.showToast(payActivity, "订单提交失败!");
				// The dialog is closed only on this path; on success this handler leaves it open.
				if (payActivity.progressDialog != null) {
					payActivity.progressDialog.dismiss();
				}
				payActivity.notifyPayResult(WMStatusCode.fail_yee_r1_not1);
				return;
			}
		} else if (msg.what == 102) {
			// 不处理
		} else if (msg.what == 101) {
			payActivity.notifyPayResult(1);
		} else if (msg.what == 104) {
			payActivity.notifyPayResult(2);
		} else if (msg.what == 105) {
       	    payActivity.notifyPayResult(0);
        }
		super.handleMessage(msg);
	}
}
