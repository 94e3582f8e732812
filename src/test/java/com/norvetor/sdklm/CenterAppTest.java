/*
 * Base for user-center tests. login puts an account with password p1 into the SDK's current user
 * and registers the same account on the server. main builds WMMainActivity from the given intent,
 * and fragment looks up a tab by its tag. controller is kept so that tests can drive the center's
 * lifecycle afterwards.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AppTest;
import standin.PlatformServer;

/** A user center test: the account logged in here is known to the stand-in. */
abstract class CenterAppTest extends AppTest {

	ActivityController<WMMainActivity> controller;

	void login(String account) {
		WMManager.getInstance(app).getCurUserInfo().setAccount(account);
		WMManager.getInstance(app).getCurUserInfo().setPassword("p1");
		server.accounts.put(account, new PlatformServer.Account("p1"));
	}

	/** The user center as the float menu starts it, for the user logged in. */
	WMMainActivity main(boolean games, Intent intent) {
		WMManager.getInstance(app).setOpenMoreGame(games);
		controller = Robolectric.buildActivity(WMMainActivity.class, intent.setClass(app, WMMainActivity.class));
		return controller.setup().get();
	}

	Fragment fragment(WMMainActivity main, String tag) {
		// Fragment transactions are queued, so running them first lets findFragmentByTag see tabs
		// added during setup.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
