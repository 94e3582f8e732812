package com.norvetor.sdklm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sdklm.entity.CallbackInfo;
import com.sdklm.entity.SDKInitInfo;
import com.sdklm.entity.SDKLoginInfo;
import com.sdklm.listener.OnSDKListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import standin.AppTest;

/** The game side of the SDK screens' tests: its activity, its listener, sdkInit and sdkLogin. */
public abstract class SdkScreenTest extends AppTest {

	/** The game's listener: every code it gets, "init:0", "login:22", ... */
	final List<String> codes = new ArrayList<String>();
	CallbackInfo loginInfo;
	Activity game;

	/** The game's start: sdkInit from its activity, until onInit. */
	WMManager init() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SDKInitInfo info = new SDKInitInfo();
		info.setAppid("app1");
		info.setContext(game);
		info.setSdkListener(new OnSDKListener() {
			public void onInit(int code) {
				codes.add("init:" + code);
			}

			public void onLogin(CallbackInfo info, int code) {
				loginInfo = info;
				codes.add("login:" + code);
			}

			public void onPay(int code) {
			}

			public void onLogout(int code) {
			}
		});
		// the float icon (its window manager's state outlives a test) is not these tests' job
		WMManager.getInstance(game).setExitFloat(true);
		WMManager.getInstance(game).sdkInit(info);
		waitFor(() -> codes.contains("init:0"));
		return WMManager.getInstance(game);
	}

	/** sdkLogin from the game opens the login screen; the Intent the SDK started is started. */
	WMLoginActivity loginScreen() {
		SDKLoginInfo info = new SDKLoginInfo();
		info.setActivity(game);
		WMManager.getInstance(game).sdkLogin(info);
		return started(game, WMLoginActivity.class);
	}

	/** The login screen once it shows the customer-service contacts. */
	WMLoginActivity login() throws Exception {
		WMLoginActivity login = loginScreen();
		waitFor(() -> text(login, "phone").length() > 0);
		return login;
	}

	/** Starts the screen the activity started last, with its Intent. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	static void type(Activity a, String id, String value) {
		((TextView) view(a, id)).setText(value);
	}

	static View view(View v, String id) {
		return v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()));
	}
}
