/*
 * Runs one of several account and info requests against the SDK server, chosen by requestType,
 * which comes from the UserInfo's type or is 9 when no UserInfo is given. onPreExecute shows the
 * loading dialog, picks its message and records whether the network is up. doInBackground builds
 * the query for the type, encodes it with Codec, sends it as the p parameter and stores the reply
 * in resultJson. onPostExecute attaches that reply to the UserInfo and passes the UserInfo, with
 * the type, to the callback. Types 7 and 9 also parse the reply: 7 updates the user's miBi and 9
 * stores service contact details in WMManager.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdklm.entity.SDKInitInfo;
import com.norvetor.sdklm.LoadingDialog;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRequestTask extends BaseTask {
    private Context context;
    /**
     * Set in onPreExecute and read in doInBackground, so a request is made only if the network
     * check passed before the background step; otherwise resultJson stays null.
     */
    private boolean connected;
    private SDKInitInfo initInfo;
    LoadingDialog loadingDialog;
    private OnCallBackListener callback;
    private String resultJson;
    private UserInfo userInfo;
    /**
     * Package-visible; it selects the query and endpoint in requestData and goes back as the
     * callback's first argument.
     */
    int requestType;

    public ServerRequestTask(Activity activity, UserInfo userInfo, OnCallBackListener callback) {
        super(activity);
        this.context = activity.getApplicationContext();
        this.callback = callback;
        if(userInfo != null) {
            // The caller's UserInfo is kept by reference, so the values set on it during the task
            // (miBi, resultJson) are visible to the caller afterwards.
            this.userInfo = userInfo;
            this.requestType = this.userInfo.getType();
        } else {
            // Type 9 is the only type that reads the account from WMManager rather than from
            // userInfo, so it is the one type that works without a UserInfo; onPostExecute then
            // passes null to the callback.
            this.requestType = 9;
        }

        this.initInfo = WMManager.getInstance(activity).getSdkInitInfo();
        this.loadingDialog = new LoadingDialog(activity, 1, null);
        // Types 10 and 7 get a non-cancelable dialog, and they are also the two types that show a
        // toast when the network is down.
        if(this.requestType != 10 && this.requestType != 7) {
            this.loadingDialog.setCancelable(true);
        } else {
            this.loadingDialog.setCancelable(false);
        }

        this.loadingDialog.setActionListener(new ServerRequestListener(this, activity));
        this.loadingDialog.setOnCancelListener(new ServerRequestCancelListener(this, activity));
    }

    /**
     * Returns the reply body for the given type, or null when the type has no branch, the request
     * gives no entity, the body is empty, or reading or JSON parsing fails.
     */
    private String requestData(int type) {
        String baseUrl;
        HttpEntity entity;
        if(SdkConfig.debugMode) {
            baseUrl = SdkConfig.testUrl;
        } else {
            baseUrl = SdkConfig.sdkUrl;
        }

        // Type 0 logs in with the account and password plus the device IMEI, phone number and
        // local IP.
        if(type == 0) {
            String paramString = "app_id=" + DeviceUtils.getAppId(this.context) + "&user_name=" + this.userInfo.getAccount() + "&password=" + this.userInfo.getPassword() + "&channel=" + this.initInfo.getExtStr() + "&idx=" + System.currentTimeMillis() + "&imei=" + DeviceUtils.getImei(this.context) + "&mobile=" + DeviceUtils.getPhoneNumber(this.context) + "&ip=" + DeviceUtils.getLocalIp();
            // Only the logged copy is masked; for password p1, the text &password=p1 becomes
            // &password=*** in the log, while the value sent stays unchanged.
            WMLogger.d(this.getClass(), "paramString:" + paramString.replace("&password=" + this.userInfo.getPassword(), "&password=***"));
            // As in every branch, the Codec output is URL-encoded as UTF-8 by encodeUrl before it
            // goes into the p parameter.
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/login?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 1) {
            String appId = DeviceUtils.getAppId(this.context);
            String account = this.userInfo.getAccount();
            String password = this.userInfo.getPassword();
            String channel = this.initInfo.getExtStr();
            long idx = System.currentTimeMillis();
            String imei = DeviceUtils.getImei(this.context);
            String mac = DeviceUtils.getMacAddress(this.context);
            String model = DeviceUtils.getDeviceModel();
            // Type 1 registers with the same credentials plus the MAC address, the network type,
            // the local IP and regPhone, which joins model and brand with an underscore; for
            // example, model X and brand Y give regPhone=X_Y.
            String paramString = "app_id=" + appId + "&user_name=" + account + "&password=" + password + "&channel=" + channel + "&idx=" + idx + "&imei=" + imei + "&mac=" + mac + "&regPhone=" + model + "_" + DeviceUtils.getDeviceBrand() + "&mobile=" + DeviceUtils.getPhoneNumber(this.context) + "&regWifi=" + DeviceUtils.getNetworkType(this.context) + "&regIp=" + DeviceUtils.getLocalIp();
            WMLogger.d(this.getClass(), "paramString:" + paramString.replace("&password=" + password, "&password=***"));
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/register?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 7) {
            // Type 7 queries the account's miBi balance; the parsed value is written back to
            // userInfo further down.
            String paramString = "userName=" + this.userInfo.getAccount() + "&idx=" + System.currentTimeMillis();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/findMiBiByAccount?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 2) {
            String paramString = "user_name=" + this.userInfo.getAccount() + "&password=" + this.userInfo.getPassword() + "&new_pwd=" + this.userInfo.getNewPassword() + "&idx=" + System.currentTimeMillis() + "&imei=" + DeviceUtils.getImei(this.context);
            // Both the old and new passwords are masked, in the log copy only.
            WMLogger.d(this.getClass(), "paramString:" + paramString.replace("&password=" + this.userInfo.getPassword(), "&password=***").replace("&new_pwd=" + this.userInfo.getNewPassword(), "&new_pwd=***"));
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/updatePassword?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 8) {
            // Type 8 saves profile fields; the nickname is sent under real_name.
            String paramString = "user_name=" + this.userInfo.getAccount() + "&real_name=" + this.userInfo.getNickName() + "&email=" + this.userInfo.getEmail() + "&idx=" + System.currentTimeMillis() + "&qq=" + this.userInfo.getQq() + "&mobile=" + this.userInfo.getPhone();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/saveUserOtherInfo?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 9) {
            // Type 9 asks for customer-service details for the account that WMManager holds as
            // current.
            String paramString = "app_id=" + DeviceUtils.getAppId(this.context) + "&user_name=" + WMManager.getInstance(this.context).getCurUserInfo().getAccount() + "&idx=" + System.currentTimeMillis();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/findCustomerService?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 10) {
            // Type 10 fetches the available payment methods, using the channel id from DeviceUtils
            // rather than from the init info.
            String paramString = "app_id=" + DeviceUtils.getAppId(this.context) + "&idx=" + System.currentTimeMillis() + "&channel_id=" + DeviceUtils.getChannelId(this.context) + "&user_name=" + this.userInfo.getAccount();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/findPayMethodsNew?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 11) {
            // Types 11, 12 and 14 send only the account and a timestamp: 11 lists recharges, 12
            // lists virtual-currency spending and 14 reads the saved profile.
            String paramString = "user_name=" + this.userInfo.getAccount() + "&idx=" + System.currentTimeMillis();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            WMLogger.i("CHARGE-paramString:" + paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/listRechargeWaterBean?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 12) {
            String paramString = "user_name=" + this.userInfo.getAccount() + "&idx=" + System.currentTimeMillis();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/listConsumeVirtualCurrencyBean?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 14) {
            String paramString = "user_name=" + this.userInfo.getAccount() + "&idx=" + System.currentTimeMillis();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/findUserOtherInfo?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 16) {
            // Type 16 pages through notices using userInfo's page and pageSize, and type 17
            // fetches one notice by userInfo's id; neither of them sends an idx timestamp.
            String paramString = "channelId=" + DeviceUtils.getChannelId(this.context) + "&page=" + this.userInfo.getPage() + "&pageSize=" + this.userInfo.getPageSize();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/findNoticeList?p=" + this.encodeUrl(encoded, "utf-8"));
        } else if(type == 17) {
            String paramString = "id=" + this.userInfo.getId();
            WMLogger.d(this.getClass(), "paramString:" + paramString);
            String encoded = Codec.encode(paramString);
            entity = HttpUtils.request(this.context, baseUrl + "/action/user/findNoticeDetail?p=" + this.encodeUrl(encoded, "utf-8"));
        } else {
            // Any other type, 13 included, makes no request, so requestData returns null.
            entity = null;
        }

        if(entity == null) {
            return null;
        } else {
            try {
                String result = EntityUtils.toString(entity);
                if(TextUtils.isEmpty(result)) {
                    WMLogger.w("string：null");
                    return null;
                }

                WMLogger.d("string：" + result);
                JSONObject json;
                // Only types 7 and 9 are parsed here; every type still returns the raw text, but a
                // JSON error anywhere below discards it by returning null.
                if(type == 7) {
                    json = new JSONObject(result);
                    // A status other than STATUS_SUCCESS changes nothing, yet the reply is still
                    // returned.
                    if(json.getInt("status") == WMStatusCode.STATUS_SUCCESS) {
                        json = json.getJSONObject("data");
                        if(json != null) {
                            this.userInfo.setMiBi(json.getInt("miBi"));
                        }
                    }
                } else if(type == 9) {
                    json = new JSONObject(result);
                    if(json.getInt("status") == WMStatusCode.STATUS_SUCCESS) {
                        json = json.getJSONObject("data");
                        if(json != null) {
                            // The five service fields are stored one at a time, and getString
                            // throws on a missing key, so values stored before that key stay set
                            // while the method returns null.
                            WMManager.getInstance(this.context).setGuanwangUrl(json.getString("webLink"));
                            WMLogger.w("weblink:" + json.getString("webLink"));
                            WMManager.getInstance(this.context).setQQs(json.getString("customQq"));
                            WMManager.getInstance(this.context).setQQGroups(json.getString("groupQq"));
                            WMManager.getInstance(this.context).setContactPhone(json.getString("customMobile"));
                            WMManager.getInstance(this.context).setServiceTime(json.getString("customTime"));
                        }
                    }
                }

                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    protected final Object doInBackground(Object params) {
        // When offline, no request is made and resultJson keeps its earlier value, which is null
        // on a first run; onPostExecute does not use the returned Boolean.
        if(this.connected) {
            WMLogger.d("isConnect:" + this.connected);
            this.resultJson = this.requestData(this.requestType);
            WMLogger.d("jsonString:" + this.resultJson);
            return Boolean.valueOf(false);
        } else {
            return Boolean.valueOf(false);
        }
    }

    @Override
    protected final void onPostExecute(Object activity, Object result) {
        super.onPostExecute(activity, result);
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        // The raw reply, which may be null, is attached to userInfo so that the callback reads it
        // from there; with no userInfo the reply is dropped and the callback receives null.
        if(this.userInfo != null) {
            this.userInfo.setResultJson(this.resultJson);
        }

        if(this.callback != null) {
            this.callback.callback(this.requestType, this.userInfo);
        }
    }

    @Override
    protected final void onPreExecute(Object activity) {
        super.onPreExecute(activity);
        this.loadingDialog.show();
        // The dialog is shown before the connectivity check, so an offline run still shows it and
        // then dismisses it in onPostExecute.
        this.connected = HttpUtils.isConnected(this.context);
        if(this.requestType == 0) {
            this.loadingDialog.setMessage("正在登录中...");
        } else {
            if(this.requestType == 1) {
                this.loadingDialog.setMessage("正在注册中...");
                return;
            }

            if(this.requestType == 7) {
                this.loadingDialog.setMessage("数据加载中...");
                // Only types 7 and 10 tell the user that the network is down; the other types just
                // pass a null reply on to the callback.
                if(!this.connected) {
                    Toast.makeText(this.context, "当前网络连接不可用", Toast.LENGTH_SHORT).show();
                }
            } else if(this.requestType == 2) {
                this.loadingDialog.setMessage("正在修改中...");
            } else if(this.requestType == 8) {
                this.loadingDialog.setMessage("资料提交中...");
            } else if(this.requestType == 9) {
                this.loadingDialog.setMessage("请求数据中...");
            } else if(this.requestType == 10) {
                this.loadingDialog.setMessage("请求数据中...");
                if(!this.connected) {
                    Toast.makeText(this.context, "当前网络连接不可用", Toast.LENGTH_SHORT).show();
                }
            } else if(this.requestType == 11) {
                this.loadingDialog.setMessage("请求数据中...");
            } else if(this.requestType == 12) {
                this.loadingDialog.setMessage("请求数据中...");
            } else if(this.requestType == 13) {
                this.loadingDialog.setMessage("正在支付中...");
            } else if(this.requestType == 14) {
                this.loadingDialog.setMessage("请求数据中...");
            } else if(this.requestType == 16) {
                this.loadingDialog.setMessage("请求数据中...");
            } else if(this.requestType == 17) {
                this.loadingDialog.setMessage("请求数据中...");
                return;
            }

        }
    }
}
