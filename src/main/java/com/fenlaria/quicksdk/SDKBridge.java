/*
 * Static entry points that the game's main Activity calls from its own onCreate and onDestroy;
 * each passes its arguments unchanged to the SDKManager singleton.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * 游戏主界面的生命周期转发给SDKManager
 */
public class SDKBridge {

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		SDKManager.getInstance().onCreate(activity, savedInstanceState);
	}

	public static void onDestroy(Activity activity) {
		SDKManager.getInstance().onDestroy(activity);
	}
}
