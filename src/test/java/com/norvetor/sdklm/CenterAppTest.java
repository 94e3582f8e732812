package com.norvetor.sdklm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AppTest;
import standin.PlatformServer;

/** A user center test: the account logged in here is known to the stand-in. */
abstract class CenterAppTest extends AppTest {

	final Application app = RuntimeEnvironment.getApplication();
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
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	@SuppressWarnings("unchecked")
	<T extends View> T tagged(View root, String tag) {
		return (T) root.findViewWithTag(tag);
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}
}
