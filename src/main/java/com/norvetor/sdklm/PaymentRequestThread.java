/*
 * Submits a card payment on its own thread. It gathers the order fields from the pay activity and
 * stops with a failure code if the account, app id or callback base address is empty. It then
 * builds the notify address from several values joined by underscores, reads the sign from
 * orderJson and calls CardPayService.submitOrder. The result goes to the activity's
 * callbackHandler as message 100, and every failure goes through notifyPayResult. Looper.prepare
 * at the start lets code on this thread that needs a Looper run.
 */
package com.norvetor.sdklm;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norvetor.sdklm.pay.yee.card.CardPayResult;
import com.norvetor.sdklm.pay.yee.card.CardPayService;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单线程
 * 
 */
final class PaymentRequestThread extends Thread {
	
    final WMPayActivity payActivity;
    final String orderJson;

    PaymentRequestThread(WMPayActivity payActivity, String orderJson) {
	    this.payActivity = payActivity;
	    this.orderJson = orderJson;
	}

	@Override
	public void run() {
		Looper.prepare();
		String p2_Order = payActivity.orderId;
		String p3_Amt = String.valueOf(payActivity.amount);
		WMLogger.d("price.gotopay:" + p3_Amt);
		String p4_verifyAmt = "true";
		String p5_Pid = payActivity.paymentInfo.getProductName();
		String p6_Pcat = "游戏类型";
		String p7_Pdesc = "游戏描述";
		String p8_Url = null;
		String pa_MP = "feedback";
		
		// Writes the formatted card amount onto the activity as a side effect; the same field is
		// passed to submitOrder below.
		payActivity.cardAmountText = WMPayActivity.formatAmount(payActivity.selectedDenom);
		WMLogger.d("ka面额：" + payActivity.cardAmountText);
		
		String pz_userId = payActivity.userInfo.getAccount();
		if (TextUtils.isEmpty(pz_userId)) {
			DeviceUtils.showToast(payActivity, "支付失败,请重新登录!");
			payActivity.notifyPayResult(WMStatusCode.fail_account_null);
		    return;
		}
		
		String sn = DeviceUtils.getAppId(payActivity);
		if (TextUtils.isEmpty(sn)) {
			DeviceUtils.showToast(payActivity, "支付失败,请重新登录!");
			payActivity.notifyPayResult(WMStatusCode.fail_appid_null);
		    return;
		}
		
		String imei = DeviceUtils.getImei(payActivity);
		String extStr = payActivity.paymentInfo.getExtStr();
		String extStr2 = WMManager.getInstance(payActivity).getSdkInitInfo().getExtStr();
		// Money is divided by 100, the same factor sdkPay uses when comparing the payment with the
		// balance.
		String money = String.valueOf(payActivity.paymentInfo.getMoney() / 100);
		// 回调地址参数：sn_mp_extStr_imei_extStr2_fromMode_money
		StringBuffer mpstr=new StringBuffer().append(sn).append("_").append(pz_userId).append("_").
						append(extStr).append("_").append(imei).append("_").
						append(extStr2).append("_").append(payActivity.fromMode).append("_").append(money);
		
		String fxBack = WMManager.getInstance(payActivity).getWMYeeUrlCallBack();
		if (TextUtils.isEmpty(fxBack)) {
			DeviceUtils.showToast(payActivity, "支付失败,请重新登录!");
			payActivity.notifyPayResult(WMStatusCode.fail_urlcallback_null);
		    return;
		}
		
		// Example of the result: a base "B" gives "B/sn_user_ext_imei_ext2_0_10" when fromMode is
		// 0 and money is 10.
		p8_Url = fxBack + "/" + mpstr.toString();
		
		// A missing "sign" key or malformed JSON raises JSONException; the thread then reports
		// failure, dismisses the progress dialog and ends.
		String order_sign = "";
		try {
			JSONObject jsonObject = new JSONObject(orderJson);
			order_sign = jsonObject.getString("sign");
		} catch (JSONException e) {
			e.printStackTrace();
			DeviceUtils.showToast(payActivity, "订单提交失败!");
			payActivity.notifyPayResult(WMStatusCode.fail_jsonexception);
			
			if (payActivity.progressDialog != null) {
            	payActivity.progressDialog.dismiss();
            }
			return;
		}
		
		// Only RuntimeException is caught around the submission; whether the returned result means
		// success is left to callbackHandler.
		try {		
				//提交订单
				CardPayResult rs = CardPayService.submitOrder(
						p2_Order,
						p3_Amt, p4_verifyAmt, p5_Pid, p6_Pcat, p7_Pdesc, p8_Url, pa_MP,
						payActivity.cardAmountText, payActivity.cardSerialText, payActivity.cardPasswordText, payActivity.cardChannel,
						"1", pz_userId, String.valueOf(payActivity.orderTime), order_sign);
				// obtainMessage takes a pooled Message bound to callbackHandler, so the result is
				// handled on that handler's thread.
				Message m = payActivity.callbackHandler.obtainMessage();
				m.what = 100;
				m.obj = rs;
				payActivity.callbackHandler.sendMessage(m);
			
	    } catch (RuntimeException e) {
	    	DeviceUtils.showToast(payActivity, "订单提交失败!");
	    	payActivity.notifyPayResult(WMStatusCode.fail_runtimeexception);
	    	
	    	if (payActivity.progressDialog != null) {
            	payActivity.progressDialog.dismiss();
            }
		}
		// Reached only after a submission or a runtime failure; the three empty-value checks and
		// the JSON failure return before it.
		Looper.loop();
	}
	
}
