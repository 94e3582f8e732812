/*
 * Base for the Robolectric tests. Before each test a new PlatformServer is started and every
 * static url the app reads is pointed at it, the SDKManager singleton is reset and the SDK's files
 * are deleted. After each test sdkDestroy runs and the server stops. The helpers drive the app the
 * way Android and a player would: starting the game, calling sdkInit, logging in, then finding
 * started screens, float windows and views, and sending touches. Each step turns the main looper,
 * because background tasks post their results there. codes and toGame record what the game's
 * listener and its SDKCallback were told, in order.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.quicksdk.SDKCallback;
import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.FragmentWeb;
import com.norvetor.sdklm.WMLoginActivity;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.pay.yeepay.config.PayConstants;
import com.norvetor.sdklm.utils.SdkConfig;
import com.sdklm.entity.CallbackInfo;
import com.sdklm.entity.SDKInitInfo;
import com.sdklm.listener.OnSDKListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Base of the tests: a fresh stand-in server on 127.0.0.1 per test, with every address of the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The game's SDKCallback: notes what SDKManager hands the game (the login JSON, "logout", "exit", "pay"). */
	public static final class GameCallback extends ArrayList<String> implements SDKCallback {
		/**
		 * Each callback appends one entry, so the list keeps the order the game heard them in.
		 */
		public void onLoginCallback(String json) {
			add(json);
		}

		public void onLogoutCallback() {
			add("logout");
		}

		public void onExitGameCallback() {
			add("exit");
		}

		public void onPayCallback() {
			add("pay");
		}
	}

	protected PlatformServer server;
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * logIn waits for this list to become non-empty to know the game has been told.
	 */
	protected final GameCallback toGame = new GameCallback();
	/** What the game's OnSDKListener was told: "init:0", "login:22", "pay:991", ... */
	protected final List<String> codes = new ArrayList<String>();
	/**
	 * The CallbackInfo from the latest onLogin that the noting listener saw.
	 */
	protected CallbackInfo loginInfo;
	/** The game's activity: the SDK's context. */
	protected Activity game;

	@Before
	public void startServer() throws Exception {
		// The server comes first, since start() also rewrites the static urls to point at it.
		server = start();
		// SDKManager is a static singleton: each test starts from a fresh one, as a new process would
		Field manager = SDKManager.class.getDeclaredField("sManager");
		manager.setAccessible(true);
		manager.set(null, null);
		// the SDK's files (WMManager.rootPath) lie where the first test's storage was: none are left from earlier tests
		delete(new File(WMManager.rootPath));
	}

	@After
	public void stopServer() {
		// the game's end (SDKManager.onDestroy): the float windows FloatWindowMgr keeps go with it
		WMManager.getInstance(app).sdkDestroy();
		server.stop();
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so the loop stops there and only
		// the file itself is deleted.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		// Children go first because a directory is only deleted once it is empty.
		file.delete();
	}

	/** Starts the stand-in and points the SDK, the ads host, the card gateway, the game server and the web portal at it. */
	public static PlatformServer start() throws Exception {
		PlatformServer server = PlatformServer.start();
		SdkConfig.debugMode = false;
		// Both base urls go to the same server, whichever one the SDK uses.
		SdkConfig.sdkUrl = server.url();
		SdkConfig.testUrl = server.url();
		// The two ad hosts get different paths, so a request shows which host it was sent to.
		SdkConfig.advUrlPrimary = server.url() + "/ads";
		SdkConfig.advUrlSecondary = server.url() + "/ads2";
		PayConstants.cardPayUrl = server.url() + "/card/pay";
		SDKManager.ORDER_URL = server.url() + "/action/wamai/createOrder";
		FragmentWeb.baseUrl = server.url() + "/portal";
		return server;
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A ten-second deadline, so a result that never comes fails the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Posted results are run before the check, so the condition sees them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The short sleep lets background threads finish their work before the next round.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The Intent Android starts the launcher activity with. */
	public static Intent launchIntent() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The game as Android starts it, once initApp has answered: its activity is the SDK's context. */
	public static ActivityController<Airfight> startGame() throws Exception {
		// setup() takes the activity through create, start and resume, and the game's init runs
		// from there.
		ActivityController<Airfight> game = Robolectric.buildActivity(Airfight.class, launchIntent()).setup();
		// initApp stores the payment callback urls, so a non-null one shows that init has
		// answered.
		waitFor(() -> WMManager.getInstance(game.get()).getWMYeeUrlCallBack() != null);
		return game;
	}

	/** The game's own sdkInit from its activity, with a listener noting the codes; the SDK's task is started. */
	protected WMManager sdkInit(String appId) {
		// A bare Activity serves as the context, so none of Airfight's own startup runs.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SDKInitInfo info = new SDKInitInfo();
		info.setAppid(appId);
		info.setContext(game);
		// With null, the listener only records codes and passes nothing on.
		info.setSdkListener(noting(null));
		// sdkInit returns before the task ends; callers wait for codes themselves.
		WMManager.getInstance(game).sdkInit(info);
		return WMManager.getInstance(game);
	}

	/** An OnSDKListener that notes each code in codes and hands it on to next (if any). */
	protected OnSDKListener noting(final OnSDKListener next) {
		// Each method records first and forwards second, so codes keeps the order of the calls
		// even if next throws.
		return new OnSDKListener() {
			public void onInit(int code) {
				codes.add("init:" + code);
				if (next != null) {
					next.onInit(code);
				}
			}

			public void onLogin(CallbackInfo info, int code) {
				loginInfo = info;
				codes.add("login:" + code);
				if (next != null) {
					next.onLogin(info, code);
				}
			}

			public void onPay(int code) {
				codes.add("pay:" + code);
				if (next != null) {
					next.onPay(code);
				}
			}

			public void onLogout(int code) {
				codes.add("logout:" + code);
				if (next != null) {
					next.onLogout(code);
				}
			}
		};
	}

	/** The player logs in on the login screen the game asked for, as an account the stand-in knows; returns once the game heard. */
	protected WMLoginActivity logIn(String account, String password) throws Exception {
		// The account is registered on the server before the form is sent, so the login request
		// finds it.
		server.accounts.put(account, new PlatformServer.Account(password));
		// The login screen must be the next activity started, or open fails.
		WMLoginActivity login = open(WMLoginActivity.class);
		type(login, "wm_account_ed", account);
		type(login, "wm_pwd_ed", password);
		view(login, "wm_btn_login").performClick();
		// Waits on the game's SDKCallback, not on the listener.
		waitFor(() -> !toGame.isEmpty());
		return login;
	}

	/** The next activity the app started, or null. */
	public static Intent next() {
		// getNextStartedActivity removes the Intent from the queue, so each one is returned only
		// once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app starts, once started: its Intent, which must be for this screen. */
	public static Intent started(Class<? extends Activity> screen) throws Exception {
		// peek leaves the Intent queued; next() then takes it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = next();
		// Fails if some other screen was started first.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** That screen, started with its Intent. */
	public static <T extends Activity> T open(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	public static int id(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// getIdentifier gives 0 when no id of that name exists in the app's package.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static View root(Object in) {
		// An Activity or a Dialog is searched from its decor view; anything else must already be a
		// View, or the cast fails.
		return in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
	}

	/** The view of this id name in an Activity, a Dialog or a View. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Object in, String id) {
		// The cast is unchecked, so a wrong type only shows where the caller uses the result.
		return (T) root(in).findViewById(id(id));
	}

	/** The view with this tag in an Activity, a Dialog or a View. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T tagged(Object in, String tag) {
		return (T) root(in).findViewWithTag(tag);
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(Object in, String id) {
		return text(view(in, id));
	}

	/**
	 * Sets the text in a single call rather than key by key.
	 */
	public static void type(Object in, String id, String value) {
		((TextView) view(in, id)).setText(value);
	}

	/** The window of this type that is on the screen, or null. */
	public static <T extends View> T window(Context context, Class<T> type) {
		// Float windows are added through the window manager, so its shadow lists them; the first
		// one of that type is returned.
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	public static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are 0; with no offset applied, the raw coordinates
		// equal x and y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		// Work that the touch handlers post runs before the next event or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// A drag is exactly three events, with a single move straight to the target.
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}
}
