/*
 * Sends a payment request whose endpoint and follow-up depend on payType. Types 0, 1 and 2 append
 * the caller's query string as is, types 3 and 4 send it Codec-encoded as the p parameter, and any
 * other type sends nothing. When a reply arrives, onPostExecute passes its text to the matching
 * WMPayActivity method for types 0 to 3. When there is no reply, types 0, 1 and 3 call onPayError.
 * The loading dialog cannot be cancelled, and onPostExecute dismisses it after handling the
 * result.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norvetor.sdklm.LoadingDialog;
import com.norvetor.sdklm.WMPayActivity;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class PayTask extends BaseTask {
    private Context context;
    private LoadingDialog loadingDialog;
    private String param;
    private int payType;
    /**
     * Counts repeated requests for type 5; onPreExecute resets it to 0 so that each run starts
     * from zero.
     */
    private int retryCount;

    public PayTask(Activity activity, String param, int payType) {
        super(activity);
        this.context = activity.getApplicationContext();
        this.param = param;
        this.payType = payType;
        this.loadingDialog = new LoadingDialog(activity, 0, null);
        this.loadingDialog.setCancelable(false);
    }

    /**
     * Returns the server reply text, or null when no request was made, the body is empty or
     * reading the body fails.
     */
    private String requestPayment(String paramString) {
        WMLogger.d(this.getClass(), "paramString:" + paramString);
        String baseUrl;
        HttpEntity entity;
        if(SdkConfig.debugMode) {
            baseUrl = SdkConfig.testUrl;
        } else {
            baseUrl = SdkConfig.sdkUrl;
        }

        if(this.payType == 1) {
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/getWaMaiYeepayCiphertext?" + paramString);
        } else if(this.payType == 0) {
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/getWamaiAlipayCiphertext?" + paramString);
        } else if(this.payType == 2) {
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/getWaMaiYeepaySign?" + paramString);
        } else if(this.payType == 3) {
            // Types 3 and 4 wrap the whole query in Codec and then URL-encode it as UTF-8, while
            // types 0 to 2 append it raw after the question mark.
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/acpClientBuyGoods?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(this.payType == 4) {
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/acpSdkNotiOrder?p=" + this.encodeUrl(encoded, "utf-8"));
        } else {
            entity = null;
        }

        if(entity == null) {
            WMLogger.w("httpEntity: null");
            return null;
        } else {
            try {
                String result = EntityUtils.toString(entity);
                if(TextUtils.isEmpty(result)) {
                    WMLogger.w("string：null");
                    return null;
                }

                WMLogger.d(this.getClass(), "PayReturnString：" + result);
                // type 5 asks again, up to three times, while the server answers "0"
                if(this.payType == 5 && result.equals("0") && this.retryCount < 3) {
                    this.retryCount++;
                    return this.requestPayment(this.param);
                }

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
        // The request string stored at construction is the only input; params is not read.
        return this.requestPayment(this.param);
    }

    @Override
    protected final void onPostExecute(Object activityObject, Object resultObject) {
        // The activity is cast to WMPayActivity below, so it must be one whenever payType is 0 to
        // 3.
        Activity activity = (Activity)activityObject;
        String result = (String)resultObject;
        super.onPostExecute(activity, result);
        if(result != null) {
            // A reply for type 1 goes to requestPayment, type 0 to startAlipay, type 2 to
            // verifyOrderSign and type 3 to startUnionPay; types 4 and 5 take no action on it.
            if(this.payType == 1) {
                ((WMPayActivity)activity).requestPayment(result);
            } else if(this.payType == 0) {
                ((WMPayActivity)activity).startAlipay(result);
            } else if(this.payType == 2) {
                ((WMPayActivity)activity).verifyOrderSign(result);
            } else if(this.payType == 3) {
                ((WMPayActivity)activity).startUnionPay(result);
            } else if(this.payType == 4) {
            } else if(this.payType == 5 && result.equals("1")) {
            }
        } else if(this.payType == 1) {
            ((WMPayActivity)activity).onPayError();
        } else if(this.payType == 0) {
            ((WMPayActivity)activity).onPayError();
        } else if(this.payType == 2) {
        } else if(this.payType == 3) {
            ((WMPayActivity)activity).onPayError();
        } else if(this.payType == 4) {
        } else {
            if(this.payType == 5) {
            }
        }

        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    protected final void onPreExecute(Object activity) {
        super.onPreExecute(activity);
        // Only types 0, 1 and 3 show the dialog, each with its own message; types 2, 4 and 5 run
        // without visible progress.
        if(this.payType == 1) {
            this.loadingDialog.show();
            this.loadingDialog.setMessage("请求中，请稍等...");
            return;
        }

        if(this.payType == 0) {
            this.loadingDialog.show();
            this.loadingDialog.setMessage("订单提交中，请稍等...");
            return;
        }

        if(this.payType == 2) {
        } else if(this.payType == 3) {
            this.loadingDialog.show();
            this.loadingDialog.setMessage("生成订单中，请稍等...");
        } else if(this.payType == 4) {
        } else if(this.payType == 5) {
            this.retryCount = 0;
        }
    }
}
