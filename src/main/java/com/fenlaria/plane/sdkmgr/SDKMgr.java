/*
 * Keeps the game's main Activity in a lazily made singleton, so code with no Context of its own
 * can fetch it through the static getContext.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;

/**
 * 游戏侧的wm sdk入口: 保存游戏主界面, 供下载更新等需要上下文的地方使用
 */
public class SDKMgr {

	private static SDKMgr sInstance = null;

	private Activity mActivity = null;

	public static SDKMgr getInstance() {
		if (sInstance == null) {
			sInstance = new SDKMgr();
		}
		return sInstance;
	}

	// 游戏主界面 (onCreate之前为null)
	public static Activity getContext() {
		// Null until getInstance and then onCreate have run.
		return sInstance == null ? null : sInstance.mActivity;
	}

	public void onCreate(Activity activity) {
		mActivity = activity;
	}

	public void onResume() {
		// 悬浮窗由WMFloatService按栈顶界面自行显示, 这里无需处理
	}

	public void onPause() {
		// 同上
	}
}
