/*
 * Bundles what the game supplies for init, its app id, activity and OnSDKListener, with fields the
 * SDK fills afterwards: the channel string, the force-update flag and the update details. Plain
 * getters and setters without checks; forceUpdate is false until set.
 */
package com.sdklm.entity;

import android.app.Activity;

import com.sdklm.listener.OnSDKListener;

/**
 * 初始化参数，初始化后也保存服务器返回的渠道号和强制更新信息
 */
public class SDKInitInfo {
	private String appid;
	private Activity context;
	private OnSDKListener sdkListener;
	/** 渠道号，初始化成功后由SDK填入 */
	private String extStr;
	private boolean forceUpdate;
	/** 同一个对象：初始化时写入，弹更新框时读出 */
	private final AppUpdateInfo appUpdateInfo = new AppUpdateInfo();

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public OnSDKListener getSdkListener() {
		return sdkListener;
	}

	public void setSdkListener(OnSDKListener sdkListener) {
		this.sdkListener = sdkListener;
	}

	public String getExtStr() {
		return extStr;
	}

	public void setExtStr(String extStr) {
		this.extStr = extStr;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * Always returns the same instance, never null; callers change its fields in place, as there
	 * is no setter.
	 */
	public AppUpdateInfo getAppUpdateInfo() {
		return appUpdateInfo;
	}

	/**
	 * 强制更新信息
	 */
	public static class AppUpdateInfo {
		/**
		 * Public mutable fields without checks; the strings stay null and updateSize 0 until
		 * filled.
		 */
		public String updateVersion;
		/** HTML */
		public String updateDetail;
		public String updateUrl;
		/** 单位M */
		public float updateSize;
	}
}
