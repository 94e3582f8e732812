/*
 * Passes each application-level lifecycle callback to the SDKManager singleton, with this
 * Application as the first argument.
 */
package com.fenlaria.quicksdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏的Application, 把应用级回调转给SDKManager
 */
public class SDKApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Called after super, so the base context is already attached when SDKManager sees it.
		SDKManager.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKManager.getInstance().onAppCreate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDKManager.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onTerminate() {
		// SDKManager hears of termination before super runs, the reverse of the other three
		// callbacks.
		SDKManager.getInstance().onAppTerminate(this);
		super.onTerminate();
	}
}
