/*
 * Singleton that connects the game to WMManager for login, logout, payment and teardown, and
 * reports results back through the SDKCallback given to doLogin. onCreate stores the activity and
 * starts initialisation, and every later WMManager call uses that activity. A login requested
 * before initialisation succeeds is held back and replayed from onInit. A payment is a two-step
 * flow: doPay first asks the game server to create an order over HTTP, and only if the server
 * succeeds does doRealPay pass that order id to WMManager.sdkPay.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.sdklm.entity.CallbackInfo;
import com.sdklm.entity.SDKInitInfo;
import com.sdklm.entity.SDKLoginInfo;
import com.sdklm.entity.SDKPaymentInfo;
import com.sdklm.listener.OnSDKListener;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMOrientation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

	// 游戏服务器的创建订单地址 (测试时指向127.0.0.1)
	public static String ORDER_URL = "http://203.0.113.10:10060/action/wamai/createOrder";

	/**
	 * Created by the first getInstance call and then reused.
	 */
	private static SDKManager sManager = null;

	/**
	 * Set in onCreate. Every WMManager call passes it, so onCreate must come before login, payment
	 * or logout.
	 */
	private Activity mContext = null;
	private SDKCallback mCallback = null;

	/**
	 * Together with mGoLogin this defers login. doLogin sets mGoLogin while mInitSuccess is false,
	 * and onInit clears it and replays the login.
	 */
	private boolean mInitSuccess = false;
	private boolean mGoLogin = false;

	public static SDKManager getInstance() {
		if (sManager == null) {
			sManager = new SDKManager();
		}
		return sManager;
	}

	// 游戏可以调用该方法简单获取SDK的上下文，以方便调用SDK的一些特定接口
	public static Activity getContext() {
		// Returns null until getInstance has been called, and also before onCreate.
		return sManager == null ? null : sManager.mContext;
	}

	// Application回调

	public void onAppCreate(Application app) {

	}

	public void onAppTerminate(Application app) {

	}

	public void onAppAttachBaseContext(SDKApplication sdkApplication, Context base) {

	}

	public void onAppConfigurationChanged(SDKApplication sdkApplication, Configuration newConfig) {

	}

	// Activity回调

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mContext = activity;
		init();
	}

	public void onStart(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	public void onRestart(Activity activity) {

	}

	public void onDestroy(Activity activity) {
		WMManager.getInstance(mContext).sdkDestroy();
	}

	public void onNewIntent(Activity activity, Intent intent) {

	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	public void init() {
		WMLogger.config("tag", true);

		SDKInitInfo sdkInitInfo = new SDKInitInfo();
		sdkInitInfo.setAppid("YOUR_APP_ID");
		sdkInitInfo.setContext(mContext);
		sdkInitInfo.setSdkListener(new OnSDKListener() {
			@Override
			public void onInit(int code) {
				// Only code 0 marks the SDK as ready. Any other code leaves mInitSuccess false, so
				// later doLogin calls keep waiting.
				if (code == 0) {
					mInitSuccess = true;
					if (mGoLogin) {
						mGoLogin = false;
						doLogin(mCallback);
					}
				}
			}

			@Override
			public void onLogin(CallbackInfo info, int code) {
				// Only a successful login reaches the game; other codes produce no callback.
				if (code == 0) {
					String id = info.getUserId();
					String token = info.getTokenInfo();
					onLoginCallback(id, token);
				}
			}

			@Override
			public void onPay(int code) {
				if (code == 0) {
					onPayCallback();
					Toast.makeText(mContext, "充值成功", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onLogout(int code) {
				// Called for any code, using the callback stored by the last doLogin call.
				mCallback.onLogoutCallback();
			}
		});

		// The orientation is set before sdkInit starts the SDK.
		WMManager.getInstance(mContext).setOrientation(WMOrientation.PORTRAIT);
		WMManager.getInstance(mContext).sdkInit(sdkInitInfo);
	}

	public void release() {

	}

	public void doLogin(SDKCallback callback) {
		// The callback is stored even when the login is deferred, so the replay from onInit
		// reports to it.
		mCallback = callback;
		if (!mInitSuccess) {
			mGoLogin = true;
		} else {
			SDKLoginInfo sdkLoginInfo = new SDKLoginInfo();
			sdkLoginInfo.setActivity(mContext);
			WMManager.getInstance(mContext).sdkLogin(sdkLoginInfo);
		}
	}

	private void onLoginCallback(String id, String token) {
		// 进入后台登陆验证
		try {
			// Example result:
			// {"platformId":"wamai","platformUrl":"/action/wamai/login","id":"<uid>","token":"<token>","orderUrl":"/action/wamai/createOrder"}.
			JSONObject obj = new JSONObject();
			obj.put("platformId", "wamai");
			obj.put("platformUrl", "/action/wamai/login");
			obj.put("id", id);
			obj.put("token", token);
			obj.put("orderUrl", "/action/wamai/createOrder");

			String jsonStr = obj.toString();
			mCallback.onLoginCallback(jsonStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void doLogout() {
		WMManager.getInstance(mContext).sdkLogout();
		// Calls the registered listener's onLogout with code 0 directly, which reaches
		// mCallback.onLogoutCallback.
		WMManager.getInstance(mContext).getSdkInitInfo().getSdkListener().onLogout(0);
	}

	private void onLogoutCallback() {
		mCallback.onLogoutCallback();
	}

	private void onChangeAccountCallback(String uid, String token) {

	}

	public void doExitGame() {
		WMManager.getInstance(mContext).sdkDestroy();
	}

	private void onExitGame() {

		mCallback.onExitGameCallback();
	}

	public void doSubmitData(int type, String jsonData) {
		// Only type 1 is processed. It maps the game's role_id, role_name, role_level, server_id
		// and server_name keys to new names, and a missing key throws JSONException, which is
		// logged.
		if (type == 1) {
			try {
				JSONObject data = new JSONObject(jsonData);
				JSONObject jsonExData = new JSONObject();
				jsonExData.put("roleId", data.getString("role_id"));
				jsonExData.put("roleName", data.getString("role_name"));
				jsonExData.put("roleLevel", data.getString("role_level"));
				jsonExData.put("zoneId", data.getString("server_id"));
				jsonExData.put("zoneName", data.getString("server_name"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void doPay(final String account, final String server, final int type, final float money, final String data) {
		// Stays empty if data has no product_name, and the request is still sent.
		String productName = "";
		try {
			JSONObject obj = new JSONObject(data);
			productName = obj.getString("product_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ORDER_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("acc", account);
		params.put("serid", server);
		// Example: money 6.0f is sent as the string "6.0".
		params.put("money", "" + money);
		params.put("rechtype", "" + type);
		params.put("cid", Utils.getPackageData(getContext(), "cid"));
		params.put("subject", productName);

		// The server's reply must be JSON with status 0 and an orderId before the real payment
		// starts. A failed request or any other status shows the order-failure toast.
		HttpAsyncTask task = new HttpAsyncTask(getContext(), url, params, new HttpAsyncTaskListener() {
			@Override
			public void onHttpFinish(boolean success, String result) {
				if (success) {
					try {
						JSONObject obj = new JSONObject(result);
						int status = obj.getInt("status");
						if (status == 0) {
							String order = obj.getString("orderId");
							doRealPay(account, server, type, money, data, order);
						} else {
							Toast.makeText(getContext(), "创建订单失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getContext(), "创建订单失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setMessage("正在创建订单...");
		task.execute();
	}

	protected void doRealPay(String account, String server, int type, float money, String data, String order) {

		// 处理请求参数
		// 得到callbackInfo
		String roleId = "";
		String roleName = "";

		// Passed to the payment info as the ratio between money paid and game currency.
		final int rate = 1;// 这里是充值与游戏货币的比例

		try {
			JSONObject obj = new JSONObject(data);
			roleId = obj.getString("role_id");
			roleName = obj.getString("role_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SDKPaymentInfo payInfo = new SDKPaymentInfo();
		// The cast truncates toward zero. Example: 6.5 becomes 650.
		payInfo.setMoney((int) (money * 100)); // 充值金额,单位为分
		payInfo.setRoleId(roleId);
		payInfo.setRoleName(roleName);
		// The server's order id travels with the payment, which links the payment to that order.
		payInfo.setCallBackInfo(order);
		payInfo.setProductName("商品名称");
		payInfo.setRate(rate);
		payInfo.setGameGold("钻石");
		payInfo.setExtStr("101");
		WMManager.getInstance(mContext).sdkPay(payInfo);
	}

	private void onPayCallback() {
		mCallback.onPayCallback();
	}
}
