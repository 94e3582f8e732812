/*
 * Base for the SDK screen tests: init runs sdkInit for app1 and waits for init:0 among the codes,
 * and login opens the login screen from the game.
 */
package com.norvetor.sdklm;

import com.sdklm.entity.SDKLoginInfo;

import standin.AppTest;

/** The game side of the SDK screens' tests: sdkInit and sdkLogin from the game's activity. */
public abstract class SdkScreenTest extends AppTest {

	/** The game's start: sdkInit from its activity, until onInit. */
	WMManager init() throws Exception {
		WMManager sdk = sdkInit("app1");
		waitFor(() -> codes.contains("init:0"));
		return sdk;
	}

	/** sdkLogin from the game opens the login screen; once it shows the customer-service contacts. */
	WMLoginActivity login() throws Exception {
		SDKLoginInfo info = new SDKLoginInfo();
		info.setActivity(game);
		WMManager.getInstance(game).sdkLogin(info);
		WMLoginActivity login = open(WMLoginActivity.class);
		// The phone text fills in once its request answers, marking the screen as loaded.
		waitFor(() -> text(login, "phone").length() > 0);
		return login;
	}
}
