/*
 * Base activity for SDK screens that turns server status codes into toasts and debug logs, and
 * processes a login response. A subclass sends a request and passes the returned UserInfo to
 * handleLoginResult. That method reads the JSON status. On success it starts the float and push
 * services and the shake listener, fills callbackInfo and WMManager's current user, and reports to
 * the SDK listener's onLogin. Other statuses get a toast (directly, or through handleErrorCode)
 * and are reported to onLogin with their raw value. hostActivity is set in onCreate, so both
 * handlers must run after it.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sdklm.entity.CallbackInfo;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.SdkStats;
import com.norvetor.sdklm.utils.ShakeListener;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;
import com.norvetor.sdklm.widget.CustomToast;
import com.norvetor.sdklm.widget.FloatWindowMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default callback ignores every flag and message; subclasses that start tasks override it.
 */
public class BaseActivity extends Activity implements OnCallBackListener{
	
	protected Intent pushIntent;
	protected ServerRequestTask task;
	/**
	 * Set to this in onCreate and used as the Context for toasts and the WMManager and
	 * ShakeListener lookups, so it is null before onCreate.
	 */
	BaseActivity hostActivity;
	
	/**
	 * Filled only while a successful login response is parsed, and read later in the same call to
	 * decide whether to open WMPushMsgActivity.
	 */
	private String noticeTitle;
	private String noticeContent;
	private boolean hasNotice;
	
	/**
	 * Passed to onLogin on both success and failure; on failure it holds only what an earlier
	 * successful parse left in it.
	 */
	private CallbackInfo callbackInfo = new CallbackInfo();
	
	@Override
	public void callback(int flag, Object msg) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
	}
	
	/**
	 * Codes not listed here, including success codes, do nothing. LOCK_CP and CP_INVALID only log,
	 * while the account, password and key errors only toast.
	 */
	protected final void handleErrorCode(int error) {

		switch (error) {

		case WMStatusCode.LOCK_CP:
			WMLogger.d("CP被锁定!");
			break;

		case WMStatusCode.APP_INVALID:
			DeviceUtils.showToast(hostActivity,"APPID无效!");
			WMLogger.d("无效APP!");
			break;

		case WMStatusCode.LOCK_APP:
			DeviceUtils.showToast(hostActivity,"APP被锁定!");
			WMLogger.d("APP被锁定!");
			break;

		case WMStatusCode.CP_INVALID:
			WMLogger.d("无效CP!");
			break;

		case WMStatusCode.ACCOUT_USED:
			DeviceUtils.showToast(hostActivity,"用户名已被使用!");
			break;

		case WMStatusCode.ACCOUT_FORMAT_ERROR:
			DeviceUtils.showToast(hostActivity,"用户名格式错误!");
			break;

		case WMStatusCode.PWD_FORMAT_ERROR:
			DeviceUtils.showToast(hostActivity,"密码格式错误!");
			break;
		case WMStatusCode.NO_ACCOUT:
			DeviceUtils.showToast(hostActivity,"用户不存在!");
			break;

		case WMStatusCode.LOCK_ACCOUT:
			DeviceUtils.showToast(hostActivity,"用户被锁定!");
			break;

		case WMStatusCode.ERROR_PWD:
			DeviceUtils.showToast(hostActivity,"密码错误!");
			break;

		case WMStatusCode.ERROR_KEY:
			DeviceUtils.showToast(hostActivity,"登录KEY错误!");
			break;

		case WMStatusCode.ERROR_EMAIL:
			DeviceUtils.showToast(hostActivity,"邮箱错误!");
			WMLogger.d("邮箱错误!");
			break;

		case WMStatusCode.ERROR_SECURITY_CODE:
			DeviceUtils.showToast(hostActivity,"验证码错误!");
			WMLogger.d("验证码错误!");
			break;
		case WMStatusCode.BIND_EMAIL:
			DeviceUtils.showToast(hostActivity,"已绑定过邮箱!");
			WMLogger.d("已绑定过邮箱!");
			break;
		case WMStatusCode.ERROR_SEND_SECURITY_CODE:
			DeviceUtils.showToast(hostActivity,"发送验证码失败!");
			WMLogger.d("发送验证码失败!");
			break;
		case WMStatusCode.NOT_BIND_EMAIL:
			DeviceUtils.showToast(hostActivity,"未绑定邮箱!");
			WMLogger.d("未绑定邮箱!");
			break;
		case WMStatusCode.user_blocked_unlogin:
			DeviceUtils.showToast(hostActivity,"您的账号已被锁定，请联系客服!");
			WMLogger.d("登录被限制!");
			break;

		case WMStatusCode.user_blocked_unregister:
			DeviceUtils.showToast(hostActivity,"注册已达到上限，请联系客服!");
			WMLogger.d("注册达到上限 !");
			break;

		case WMStatusCode.ERROR_FORMAT_PHONE:
			DeviceUtils.showToast(hostActivity,"手机号码格式错误!");
			WMLogger.d("手机号码格式错误!");
			break;
		case WMStatusCode.ERROR_FORMAT_EMAIL:
			DeviceUtils.showToast(hostActivity,"邮箱格式错误!");
			WMLogger.d("邮箱格式错误!");
			break;

		case WMStatusCode.ERROR_FORMAT_QQ:
			DeviceUtils.showToast(hostActivity,"QQ格式错误!");
			WMLogger.d("QQ格式错误!");
			break;

		case WMStatusCode.REQUEST_INVALID:
			DeviceUtils.showToast(hostActivity,"请求无效!");
			break;

		default:
			break;

		}
	}
	
	protected final void handleLoginResult(UserInfo user) {
		// Stays -1 when the result is not valid JSON or has no status, so that case reaches the
		// default branch and is reported to onLogin as -1. An exception thrown after status was
		// read keeps STATUS_SUCCESS.
		int loginStatus = -1;
		try {
			// An empty result returns here with a network toast, and onLogin is not called.
			if (TextUtils.isEmpty(user.getResult())) {
				DeviceUtils.showToast(hostActivity,"获取数据失败!请检查网络连接!");
				return;
			}
			JSONObject json1 = new JSONObject(user.getResult());
			loginStatus = json1.getInt("status");
			if (loginStatus == WMStatusCode.STATUS_SUCCESS) {
				// Success side effects come before the data fields are read: the float service, a
				// shake listener that toggles on shake, and the small float window.
				startService(new Intent(this, WMFloatService.class));
				WMLogger.w("start register");
				// 监听摇动切换
				ShakeToggleListener toggleEventListener = new ShakeToggleListener(this);
				ShakeListener.getInstance(hostActivity).start();
				ShakeListener.getInstance(hostActivity).setOnShakeListener(toggleEventListener);
				Context context = WMManager.getInstance(getApplicationContext())
						.getSdkInitInfo().getContext();
				// The window is built on the context stored at SDK init, and only if that context
				// exists and the float has not been exited.
				if (context != null && !WMManager.getInstance(hostActivity).getExitFloat()) {
					FloatWindowMgr.createSmallWindow(context);
				}
				JSONObject jsonObject = json1.getJSONObject("data");
				if (jsonObject != null) {
					callbackInfo.setUserId(jsonObject.getString("userId"));
					callbackInfo.setTokenInfo(jsonObject.getString("loginKey"));
					callbackInfo.setUserAccount(jsonObject.getString("userName"));
					// Account and password come from the request's UserInfo, not the response;
					// nick and miBi come from the response data.
					WMManager.getInstance(this).getCurUserInfo()
							.setAccount(user.getAccount());
					WMManager.getInstance(this).getCurUserInfo()
							.setPassword(user.getPassword());
					WMManager.getInstance(this).getCurUserInfo()
							.setNick(jsonObject.getString("realName"));
					WMManager.getInstance(this).getCurUserInfo()
							.setMiBi(jsonObject.getInt("miBi"));
				} else {
					loginStatus = WMStatusCode.fail_login;
				}
				JSONObject jsonObject2 = jsonObject
						.getJSONObject("noticeJson");
				if (jsonObject2 != null) {
					// An isNull value of 1 marks a notice as present; any other value leaves the
					// title and content untouched.
					hasNotice = jsonObject2.getInt("isNull") == 1;
					if(hasNotice){
						noticeTitle = jsonObject2.getString("noteTitle");
						noticeContent = jsonObject2.getString("noteContent");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (loginStatus) {
		case WMStatusCode.STATUS_SUCCESS:
			if (loginStatus == WMStatusCode.fail_login) {
				DeviceUtils.showToast(hostActivity,"登录失败,请检查网络连接!");
				break;
			} else {
				// Stores the credentials along with the request's save flag before onLogin is told
				// SUCCESS.
				WMManager.getInstance(hostActivity).saveAccPwd(user,
						user.getSaveFlag());
				WMManager.getInstance(this).getSdkInitInfo()
						.getSdkListener().onLogin(callbackInfo, WMStatusCode.SUCCESS);
			}
			// The notice screen opens only while the login screen instance is still alive, and
			// that screen is then closed; when the instance is null, no notice is shown.
			if(WMLoginActivity.instance!=null){
				if (hasNotice) {
					pushIntent = new Intent(this,
							WMPushMsgActivity.class);
					pushIntent.putExtra(WMPushMsgActivity.titleKey,
							noticeTitle);
					pushIntent.putExtra(
							WMPushMsgActivity.contentKey, noticeContent);
					startActivity(pushIntent);
				}
				WMLoginActivity.instance.finish();
			}	
			CustomToast.createToast(this,
					"Hi~"
							+ WMManager.getInstance(this)
									.getCurUserInfo().getAccount()
							+ "，欢迎来到星河乐园！").show();
			// The push service starts after the welcome toast, and this activity then finishes.
			SdkStats.startService(this, WMPushService.class);
			finish();
			break;
		case WMStatusCode.STATUS_FAIL:
			DeviceUtils.showToast(hostActivity,"登录失败,请检查网络连接!");
			break;
		default:
			handleErrorCode(loginStatus);
			break;
		}
		// Success was already reported above with SUCCESS; every other status, including -1, is
		// reported here with its raw value.
		if (loginStatus != WMStatusCode.STATUS_SUCCESS) {
			WMManager.getInstance(this).getSdkInitInfo().getSdkListener()
					.onLogin(callbackInfo, loginStatus);
		}
	}

}
