/*
 * Background task that spends the current user's virtual currency on a purchase. It builds a query
 * from the payment info, the logged-in user and the SDK init info, encodes it with Codec, sends it
 * to the recharge endpoint and hands the raw server reply to the callback. The reply travels from
 * doInBackground to onPostExecute through resultJson. The loading dialog is shown before the
 * request and dismissed after it, and its action and cancel listeners both receive this task.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sdklm.entity.SDKInitInfo;
import com.sdklm.entity.SDKPaymentInfo;
import com.norvetor.sdklm.LoadingDialog;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class ConsumeOrderTask extends BaseTask {
    private Context context;
    LoadingDialog loadingDialog;
    private OnCallBackListener callback;
    private String resultJson;
    private SDKPaymentInfo paymentInfo;
    private UserInfo userInfo;
    private SDKInitInfo initInfo;
    /**
     * Fixed at 33 by the constructor; it selects the only request branch and goes back as the
     * callback's first argument, so the listener can tell which request answered.
     */
    private int orderType;

    public ConsumeOrderTask(Activity activity, SDKPaymentInfo paymentInfo, OnCallBackListener callback) {
        super(activity);
        this.orderType = 33;
        this.context = activity.getApplicationContext();
        this.callback = callback;
        this.paymentInfo = paymentInfo;
        // User and init info are read once, at construction, so the order uses whatever account is
        // current when the task is created, not when it runs.
        this.userInfo = WMManager.getInstance(activity).getCurUserInfo();
        this.initInfo = WMManager.getInstance(activity).getSdkInitInfo();
        this.loadingDialog = new LoadingDialog(activity, 1, null);
        this.loadingDialog.setActionListener(new PaymentDialogListener(this));
        this.loadingDialog.setOnCancelListener(new PaymentCancelListener(this));
    }

    private String requestConsumeOrder() {
        String baseUrl;
        HttpEntity entity;
        if(SdkConfig.debugMode) {
            baseUrl = SdkConfig.testUrl;
        } else {
            baseUrl = SdkConfig.sdkUrl;
        }

        if(this.orderType == 33) {
            // The order id is the account name followed by the current time in milliseconds; for
            // example, account abc at time 123456 gives abc123456.
            String orderId = this.userInfo.getAccount() + Calendar.getInstance().getTimeInMillis();
            if(TextUtils.isEmpty(this.paymentInfo.getCallBackInfo())) {
                // isEmpty is also true for null, so a missing callback string becomes an empty one
                // before URLEncoder.encode reads it below.
                this.paymentInfo.setCallBackInfo("");
            }

            String paramString = "cpOrderId=" + orderId + "&money=" + this.paymentInfo.getMoney() / 100 + "&appId=" + DeviceUtils.getAppId(this.context) + "&serverId=" + this.paymentInfo.getExtStr() + "&channelId=" + this.initInfo.getExtStr() + "&callBackInfo=" + URLEncoder.encode(this.paymentInfo.getCallBackInfo()) + "&account=" + this.userInfo.getAccount() + "&productName=" + URLEncoder.encode(this.paymentInfo.getProductName()) + "&idx=" + System.currentTimeMillis() + "&backUrl=" + WMManager.getInstance(this.context).getCpUrlCallBack();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            // Only the Codec output, URL-encoded as UTF-8, is sent, as the single p parameter.
            entity = HttpUtils.request(this.context, baseUrl + "/action/recharge/consumeVirtualCurrency?p=" + this.encodeUrl(encoded, "utf-8"));
        } else {
            entity = null;
        }

        // Any failure (no entity, an empty body or a read error) yields null, and that null
        // reaches the callback unchanged.
        if(entity == null) {
            WMLogger.w("httpEntity = null");
            return null;
        } else {
            try {
                String result = EntityUtils.toString(entity);
                if(TextUtils.isEmpty(result)) {
                    WMLogger.w("string：null");
                    return null;
                }

                WMLogger.d("string：" + result);
                return result;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object params) {
        this.resultJson = this.requestConsumeOrder();
        WMLogger.d("jsonString:" + this.resultJson);
        // onPostExecute ignores this Boolean; the reply reaches it through resultJson instead.
        return Boolean.valueOf(false);
    }

    @Override
    protected final void onPostExecute(Object activity, Object result) {
        super.onPostExecute(activity, result);
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        if(this.callback != null) {
            this.callback.callback(this.orderType, this.resultJson);
        }
    }

    @Override
    protected final void onPreExecute(Object activity) {
        super.onPreExecute(activity);
        this.loadingDialog.show();
        this.loadingDialog.setMessage("正在支付中...");
    }
}
