/*
 * Static helpers for device and account needs. They keep a file of read message ids under
 * WMManager.rootPath, separate for each package, channel and key, and read the channel id from
 * manifest meta-data, or from SdkConfig in debug mode. Input checks for phone numbers, passwords
 * and account names report the first failure through one shared Toast. Other helpers read device
 * identifiers, local IP, MAC, network type and status bar height. readReadedMsg and writeReadedMsg
 * build the same path from getChannelId, so both see one file while the channel id stays the same.
 */
package com.norvetor.sdklm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvetor.sdklm.WMManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {

	/**
	 * Reassigned by each check method just before use, so it carries nothing between calls.
	 */
	private static Pattern alnumPattern;

	private static Pattern nonDigitStartPattern;
	private static final Pattern emailPattern = Pattern
			.compile("^([a-z0-9A-Z]+[-|\\._]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"); // 电子邮箱的正则表达式

	/**
	 * One Toast shared by all callers; later messages replace its text instead of queuing new
	 * toasts, and it keeps the context it was first created with.
	 */
	public static Toast toast;

	/**
	 * 读pay file
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static StringBuilder readReadedMsg(String key, Context context) {
		// Returns an empty builder when the file does not exist; otherwise it holds the whole
		// file, e.g. "3,7," after ids 3 and 7 were written.
		StringBuilder strBuilder = new StringBuilder("");
		// A null channel id becomes the text null in the path, e.g. "null_keyreadedMsg", which
		// still matches the name writeReadedMsg builds.
		File logFile = new File(WMManager.rootPath + context.getPackageName() + "/"
				+ DeviceUtils.getChannelId(context) + "_" + key + "readedMsg");
		if (logFile.exists()) {
			String strId = WMTools.readTxtFile(logFile);
			strBuilder = new StringBuilder(strId);
			WMLogger.w("---->" + strBuilder);
		}
		return strBuilder;
	}

	/**
	 * 在文件末尾追加一个已读的id，以逗号分隔
	 * 
	 * @param key
	 * @param msgId
	 *            小于0时不写入
	 * @param context
	 */
	public static void writeReadedMsg(String key, int msgId, Context context) {
		// Negative ids are skipped. Each id is written as "id," at the end, so ids 3 then 7 give
		// "3,7,", and duplicates are not checked.
		if (msgId >= 0) {
			long fileLength = 0L;
			String content = msgId + ",";
			File logFile = new File(WMManager.rootPath + context.getPackageName() + "/"
					+ DeviceUtils.getChannelId(context) + "_" + key + "readedMsg");
			try {
				if (!logFile.exists()) {
					// If mkdirs fails, createNewFile is skipped; RandomAccessFile in rw mode then
					// tries to create the file itself and throws FileNotFoundException, caught
					// below, if it cannot.
					if (!logFile.getParentFile().exists()) {
						if (logFile.getParentFile().mkdirs()) {
							logFile.createNewFile();
						}
					} else {
						logFile.createNewFile();
					}
				} else {
					// Seeking to the current length makes the write an append; a newly created
					// file starts at 0.
					fileLength = logFile.length();
				}
				RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
				try {
					raf.seek(fileLength);
					raf.write(content.getBytes());
				} finally {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得渠道号
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelId(Context context) {
		// Returns null when context is null or the meta-data cannot be read; in debug mode
		// SdkConfig.channelId is returned without touching the manifest.
		String CHANNEL_ID = null;
		if (context == null) {
			WMLogger.e("getCHANNEL_ID context = null");
		} else if (SdkConfig.debugMode) {
			CHANNEL_ID = SdkConfig.channelId;
		} else {
			try {
				ApplicationInfo appinfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle metaData = appinfo.metaData;

				// Bundle.getInt gives 0 for a missing or non-int channel_id, so the result is then
				// "0"; a null metaData throws here and is caught below.
				CHANNEL_ID = String.valueOf(metaData.getInt("channel_id"));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				WMLogger.e("Failed to load meta-data, NameNotFound: "
						+ e.getMessage());
			} catch (NullPointerException e) {
				e.printStackTrace();
				WMLogger.e("Failed to load meta-data, NullPointer: "
						+ e.getMessage());
			}
		}
		return CHANNEL_ID;
	}

	/**
	 * 判断电话号码，10-20位的数字
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isValidNumber(String number) {
		// Accepts only 10 to 20 ASCII digits, e.g. "0123456789" gives true and "123-4567890" gives
		// false; a null number throws.
		boolean result = false;
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(number);
		if (number.length() >= 10 && number.length() <= 20 && isNum.matches()) {
			result = true;
		}

		return result;
	}

	public static void showToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 返回ImeI；不存在时返回空字符串
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();// 获取唯一标识号 IMEI
		if (TextUtils.isEmpty(imei)) {
			imei = "";

		}
		return imei;
	}

	/**
	 * 返回当前手机号码，为空时返回 "not phone num"
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String num = tm.getLine1Number();
		if (TextUtils.isEmpty(num)) {
			num = "not phone num";
		}
		return num;
	}

	/**
	 * 获取本地IP地址（局域网IP地址）
	 * 
	 * @return 取不到时返回空字符串
	 * */
	public static String getLocalIp() {
		// Returns the first non-loopback IPv4 address in enumeration order; any exception,
		// including one from a null interface list, yields "".
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * 判断密码的：6-16位的数字或者字母
	 * 
	 * @param context
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(Context context, String password) {
		// Checks run in the order empty, characters, length, and only the first failure is shown,
		// e.g. "abc12" passes the character check and fails on length 5 < 6. password must not be
		// null, since the matcher is built before the empty check.
		alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$"); // 字母和数字的正则表达式
		Matcher isalnum = alnumPattern.matcher(password); // 是不是字母和数字

		boolean result = false;
		if (TextUtils.isEmpty(password)) {
			DeviceUtils.showToast(context, "密码不能为空");

		} else if (!isalnum.matches()) {
			showToast(context, "密码只能为数字或者字母");
		} else if (password.length() > 16 || password.length() < 6) {
			showToast(context, "密码长度只能为6~16");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 验证6-20位的数字或者字母 不能数字开头
	 * 
	 * @param context
	 * @param account
	 * @return
	 */
	public static boolean checkAccount6To20(Context context, String account) {
		alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$"); // 字母和数字的正则表达式
		// With matches(), this requires the first character to be a non-digit; the alnum check
		// already limits the rest.
		nonDigitStartPattern = Pattern.compile("[^0-9](.)*");
		Matcher isalnum = alnumPattern.matcher(account); // 是不是字母和数字
		Matcher isDisStart = nonDigitStartPattern.matcher(account); // 是不是数字开头
		// e.g. "9abcdef" passes the character check and length 7 but fails the digit-start check,
		// while "abc" fails on length first.
		boolean result = false;
		if (TextUtils.isEmpty(account)) {
			DeviceUtils.showToast(context, "账号不能为空");
		} else if (!isalnum.matches()) {
			showToast(context, "账号只能为数字或者字母");
		} else if (account.length() > 20 || account.length() < 6) {
			showToast(context, "账号长度只能为6~20");
		} else if (!isDisStart.matches()) {
			showToast(context, "账号不能以数字开头，请重新输入");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 验证4-20位的数字或者字母 不能数字开头
	 * 
	 * @param context
	 * @param account
	 * @return
	 */
	public static boolean checkAccount4To20(Context context, String account) {
		alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$"); // 字母和数字的正则表达式
		nonDigitStartPattern = Pattern.compile("[^0-9](.)*");
		Matcher isalnum = alnumPattern.matcher(account); // 是不是字母和数字
		Matcher isDisStart = nonDigitStartPattern.matcher(account); // 是不是数字开头
		// Same order as checkAccount6To20 with a minimum of 4, so "ab12" passes and "1abc" fails
		// only the digit-start check.
		boolean result = false;
		if (TextUtils.isEmpty(account)) {
			DeviceUtils.showToast(context, "账号不能为空");
		} else if (!isalnum.matches()) {
			showToast(context, "账号只能为数字或者字母");
		} else if (account.length() > 20 || account.length() < 4) {
			showToast(context, "账号长度只能为4~20");
		} else if (!isDisStart.matches()) {
			showToast(context, "账号不能以数字开头，请重新输入");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 获取mac
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * app ID ,若配置Debug模式，就返回Debug的APPID
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context) {
		// In debug mode the SdkConfig value wins; otherwise the id comes from the init info held
		// by the WMManager instance.
		if(SdkConfig.debugMode){
			return SdkConfig.appId;
		}
		return WMManager.getInstance(context).getSdkInitInfo().getAppid();
	}

	/**
	 * 根据参数 返回资源id <br>
	 * 1、drawable 2、attr 3、string 4、id<br>
	 * 
	 * @param context
	 * @param name
	 *            资源名字
	 * @param defType
	 *            资源类型
	 * @return 如果是0 就代表没有找到
	 */
	public static int getResourceId(Context context, String name, String defType) {
		// Looks the name up in the app's own package only, so resources of other packages are not
		// found.
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	/**
	 * 取得手机型号
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 取得手机品牌
	 */
	public static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * 得到网络类型 wifi gprs+中国移动 2.计费+免流具体信息=gprs+中国移动 3.当前是没有网络或未知网络
	 * 
	 * @return
	 */
	public static String getNetworkType(Context context) {
		boolean isWifi;
		// 获取系统的连接服务
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络活动的信息
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// Only the active network counts; with no active network this falls through to the SIM
		// branch and still returns a "gprs+" value.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		} else {
			isWifi = false;
		}

		if (isWifi) {
			return "wifi";
		}

		@SuppressWarnings("static-access")
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		String operator = manager.getSimOperator();
		// Maps the SIM operator code by prefix; an empty or unlisted code gives "gprs+未知".
		if (operator.startsWith("46000") || operator.startsWith("46002")) {
			operator = "中国移动";
		} else if (operator.startsWith("46001")) {
			operator = "中国联通";
		} else if (operator.startsWith("46003")) {
			operator = "中国电信";
		} else {
			operator = "未知";
		}
		return "gprs+" + operator;
	}

	/**
	 * 打开拨号界面并填入号码
	 */
	public static void dialPhone(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 取得状态烂的高度
	 * 
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the status_bar_height id from the platform's internal R$dimen class by
			// reflection; any failure there or in the size lookup leaves the result 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

}
