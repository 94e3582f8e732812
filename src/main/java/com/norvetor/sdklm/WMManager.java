/*
 * Holds SDK-wide state in one instance built on the application context and serves as the game's
 * entry point. sdkInit starts AppInitTask, sdkLogin opens the login screen, and sdkPay stores the
 * payment and opens the confirm dialog. sdkLogout and sdkDestroy tear down the float window and
 * the current user. Saved accounts, the float position and the close-tip flag live in
 * SharedPreferences and survive restarts; all other state is in memory and is lost with the
 * process. The service-info and callback-address getters return null until other code sets them.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.sdklm.entity.SDKInitInfo;
import com.sdklm.entity.SDKLoginInfo;
import com.sdklm.entity.SDKPaymentInfo;
import com.norvetor.sdklm.entity.AccoutPwdInfo;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.image.ImageManager;
import com.norvetor.sdklm.task.AppInitTask;
import com.norvetor.sdklm.utils.ShakeListener;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.widget.FloatWindowMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化、登录、支付、注销，并保存SDK运行中的状态(当前用户、客服信息、支付回调地址、悬浮窗设置等)。
 * 每个应用一个实例。保存的账号密码、悬浮窗位置和提示设置放在SharedPreferences里。
 */
public class WMManager {
	/** SDK文件目录，其下每个应用一个子目录：rootPath + 包名 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdklm/";
	/** 游戏安装包的下载目录 */
	public static final String downloadPath = rootPath + "download";

	/**
	 * Keys in the private "sdklm" preferences file; accounts holds a JSON array of objects with
	 * name and pwd.
	 */
	private static final String PREFS_NAME = "sdklm";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final String KEY_DIALOG_TIP = "dialogTip";
	private static final String KEY_FLOAT_X = "floatX";
	private static final String KEY_FLOAT_Y = "floatY";

	private static WMManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private SDKInitInfo sdkInitInfo = new SDKInitInfo();
	private SDKPaymentInfo paymentInfo;
	private UserInfo curUserInfo = new UserInfo();
	/**
	 * Starts as portrait and is stored as the enum's int value.
	 */
	private int orientation = WMOrientation.PORTRAIT.getValue();
	private ImageManager imageManager;

	// 客服信息
	private String qqs;
	private String qqGroups;
	private String contactPhone;
	private String serviceTime;
	private String guanwangUrl;

	// 支付回调地址
	private String aliUrlCallBack;
	private String yeeUrlCallBack;
	private String wmAliUrlCallBack;
	private String wmYeeUrlCallBack;
	private String cpUrlCallBack;

	private boolean openMoreGame;
	/** 用户关掉了悬浮窗 */
	private boolean exitFloat;
	/** 网页中最后打开的地址 */
	private String tempUrl;

	/** 消息列表已看过 */
	public boolean messagesRead;
	/** 看过消息列表的账号 */
	public String messagesReadUser;

	private WMManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A call whose application context differs from the stored one replaces the instance and drops
	 * all in-memory state, such as the current user. The method is synchronized, so threads
	 * calling it on first use get the same object.
	 */
	public static synchronized WMManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new WMManager(appContext);
		}
		return instance;
	}

	/**
	 * 初始化，结果通过initInfo的监听onInit返回
	 */
	public void sdkInit(SDKInitInfo initInfo) {
		// The new init info replaces the default empty one before the task runs, so getAppid and
		// getSdkInitInfo see it at once.
		this.sdkInitInfo = initInfo;
		new AppInitTask(initInfo.getContext(), initInfo).execute();
	}

	/**
	 * 打开登录界面，有保存的密码时自动登录
	 */
	public void sdkLogin(SDKLoginInfo loginInfo) {
		WMLoginActivity.launch(loginInfo.getActivity());
	}

	/**
	 * 支付：钱包余额够付时问是否用余额支付(WMDialogActivity mode 1)，不够时问是否充值(mode 0，确认后打开充值界面)，结果通过onPay返回
	 */
	public void sdkPay(SDKPaymentInfo payInfo) {
		this.paymentInfo = payInfo;
		// The game's activity from init starts the dialog when there is one; otherwise the
		// application context starts it, which needs FLAG_ACTIVITY_NEW_TASK.
		Activity activity = sdkInitInfo.getContext();
		Context from = activity != null ? activity : context;
		Intent intent = new Intent(from, WMDialogActivity.class);
		if (activity == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The balance is multiplied by 100 before it is compared with the payment money. Example:
		// a balance of 5 gives 500, so a payment of 500 gets mode 1 and one of 501 gets mode 0.
		intent.putExtra("mode", curUserInfo.getMiBi() * 100 >= payInfo.getMoney() ? 1 : 0);
		from.startActivity(intent);
	}

	/**
	 * 注销：去掉悬浮窗，忘记当前用户和他在网页中最后打开的地址，摇晃不再切换浮标(下次登录时重新设置)
	 */
	public void sdkLogout() {
		context.stopService(new Intent(context, WMFloatService.class));
		FloatWindowMgr.removeBigWindow(context);
		FloatWindowMgr.removeSmallWindow(context);
		// A fresh UserInfo rather than null, so getCurUserInfo never returns null; it is only ever
		// set here and at construction.
		curUserInfo = new UserInfo();
		tempUrl = null;
		ShakeListener.getInstance(context).setOnShakeListener(null);
	}

	/**
	 * 游戏退出时调用
	 */
	public void sdkDestroy() {
		// Runs the full logout first, then releases the image manager; a later getImageManager
		// call builds a new one.
		sdkLogout();
		if (imageManager != null) {
			imageManager.release();
			imageManager = null;
		}
	}

	public SDKInitInfo getSdkInitInfo() {
		return sdkInitInfo;
	}

	public SDKPaymentInfo getSDKPaymentInfo() {
		return paymentInfo;
	}

	/**
	 * 当前登录的用户，未登录时账号为null
	 */
	public UserInfo getCurUserInfo() {
		return curUserInfo;
	}

	public String getAppid() {
		return sdkInitInfo.getAppid();
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(WMOrientation orientation) {
		this.orientation = orientation.getValue();
	}

	/**
	 * 保存过的账号，最近使用的在最后
	 */
	public List<AccoutPwdInfo> getAllAccAndPwd() {
		// On malformed JSON, the entries read before the error are kept and the rest are dropped.
		// An entry without pwd gets the empty string, and one without name stops the read.
		List<AccoutPwdInfo> list = new ArrayList<AccoutPwdInfo>();
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new AccoutPwdInfo(item.getString("name"), item.optString("pwd", "")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 保存账号，放到最后。savePwd为false时只记账号；修改密码后保存新密码。
	 */
	public void saveAccPwd(UserInfo user, boolean savePwd) {
		String name = user.getAccount();
		// An empty or null account name is ignored and nothing is written.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		String pwd = "";
		if (savePwd) {
			// The new password wins when it is set, so after a password change the entry holds the
			// new one. With savePwd false the entry keeps an empty password.
			pwd = TextUtils.isEmpty(user.getNewPassword()) ? user.getPassword() : user.getNewPassword();
		}
		// Removing the old entry and then appending moves the account to the end. This keeps the
		// most recent account last and one entry per name; for example, saving b into [a, b, c]
		// gives [a, c, b].
		List<AccoutPwdInfo> list = removeAccount(getAllAccAndPwd(), name);
		list.add(new AccoutPwdInfo(name, pwd == null ? "" : pwd));
		saveAccounts(list);
	}

	/**
	 * 删除账号，参数可以是 "账号" 或下拉列表中的 "账号+密码"
	 */
	public void deleteAccPwd(String account) {
		String name = account;
		// Only the part before the first "+" is used, so "abc+123" deletes the account abc.
		if (name.contains("+")) {
			name = name.substring(0, name.indexOf("+"));
		}
		saveAccounts(removeAccount(getAllAccAndPwd(), name));
	}

	private static List<AccoutPwdInfo> removeAccount(List<AccoutPwdInfo> list, String name) {
		// Walks backwards so a removal does not shift entries still to be checked; every entry
		// with that name is removed.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getName().equals(name)) {
				list.remove(i);
			}
		}
		return list;
	}

	private void saveAccounts(List<AccoutPwdInfo> list) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = new JSONObject();
				item.put("name", list.get(i).getName());
				item.put("pwd", list.get(i).getPwd());
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes to disk synchronously on the calling thread before returning.
		prefs.edit().putString(KEY_ACCOUNTS, array.toString()).commit();
	}

	public String getQQs() {
		return qqs;
	}

	public void setQQs(String qqs) {
		this.qqs = qqs;
	}

	public String getQQGroups() {
		return qqGroups;
	}

	public void setQQGroups(String qqGroups) {
		this.qqGroups = qqGroups;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getGuanwangUrl() {
		return guanwangUrl;
	}

	public void setGuanwangUrl(String guanwangUrl) {
		this.guanwangUrl = guanwangUrl;
	}

	public void setAliUrlCallBack(String url) {
		this.aliUrlCallBack = url;
	}

	public void setYeeUrlCallBack(String url) {
		this.yeeUrlCallBack = url;
	}

	public String getWMAliUrlCallBack() {
		return wmAliUrlCallBack;
	}

	public void setWMAliUrlCallBack(String url) {
		this.wmAliUrlCallBack = url;
	}

	public String getWMYeeUrlCallBack() {
		return wmYeeUrlCallBack;
	}

	public void setWMYeeUrlCallBack(String url) {
		this.wmYeeUrlCallBack = url;
	}

	public String getCpUrlCallBack() {
		return cpUrlCallBack;
	}

	public void setCpUrlCallBack(String url) {
		this.cpUrlCallBack = url;
	}

	public boolean isOpenMoreGame() {
		return openMoreGame;
	}

	public void setOpenMoreGame(boolean openMoreGame) {
		this.openMoreGame = openMoreGame;
	}

	public boolean getExitFloat() {
		return exitFloat;
	}

	public void setExitFloat(boolean exitFloat) {
		this.exitFloat = exitFloat;
	}

	/**
	 * 拖到顶部关闭悬浮窗时是否先弹确认框，勾选"不再提示"后为false
	 */
	public boolean getDialogTip() {
		// Defaults to true until the user turns the tip off.
		return prefs.getBoolean(KEY_DIALOG_TIP, true);
	}

	public void setDialogTip(boolean dialogTip) {
		prefs.edit().putBoolean(KEY_DIALOG_TIP, dialogTip).commit();
	}

	public float getFloatX() {
		// Defaults to the left edge.
		return prefs.getFloat(KEY_FLOAT_X, 0f);
	}

	public void setFloatX(float x) {
		prefs.edit().putFloat(KEY_FLOAT_X, x).commit();
	}

	public float getFloatY() {
		// Defaults to a quarter of the screen height in pixels, e.g. 480 on a screen 1920 pixels
		// high.
		return prefs.getFloat(KEY_FLOAT_Y, context.getResources().getDisplayMetrics().heightPixels / 4f);
	}

	public void setFloatY(float y) {
		prefs.edit().putFloat(KEY_FLOAT_Y, y).commit();
	}

	public String getTempUrl() {
		return tempUrl;
	}

	public void setTempUrl(String tempUrl) {
		this.tempUrl = tempUrl;
	}

	/**
	 * Created lazily under the instance lock, with an images directory under the app cache;
	 * sdkDestroy releases it.
	 */
	public synchronized ImageManager getImageManager() {
		if (imageManager == null) {
			File cacheDir = new File(context.getCacheDir(), "images");
			cacheDir.mkdirs();
			imageManager = new ImageManager(context, cacheDir);
		}
		return imageManager;
	}

	/**
	 * 是否已下载完成：下载目录中已有完整的 key + ".apk"(下载中的文件带.tmp后缀)
	 */
	public boolean getIsDone(String key) {
		// Checks only that the file exists, not its size or contents.
		return new File(downloadPath, key + ".apk").exists();
	}

	public boolean isInstalled(Context ctx, String packageName) {
		try {
			// Flag 0 asks for no extra package details; a missing package throws
			// NameNotFoundException, which is read as not installed.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
