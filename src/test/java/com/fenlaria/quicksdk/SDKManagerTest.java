package com.fenlaria.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.airfight.wm.R;
import com.norvetor.sdklm.WMLoginActivity;
import com.norvetor.sdklm.WMManager;
import com.sdklm.entity.SDKPaymentInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.GameEndpoints;
import standin.PlatformServer;

public class SDKManagerTest extends AppTest {

	/** What the game's SDKCallback was handed. */
	private final List<String> game = new ArrayList<String>();

	private final SDKCallback callback = new SDKCallback() {
		public void onLoginCallback(String json) {
			game.add(json);
		}

		public void onLogoutCallback() {
			game.add("logout");
		}

		public void onExitGameCallback() {
			game.add("exit");
		}

		public void onPayCallback() {
			game.add("pay");
		}
	};

	private Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Airfight.class, launch).setup().get();
	}

	/** J38: a login asked for while init is still under way opens the login screen once init succeeds; the game gets its JSON; doLogout logs out. */
	@Test
	public void loginAskedBeforeInitGoesAheadAndTheGameGetsItsJson() throws Exception {
		// the stand-in answers one request at a time: a held request keeps initApp waiting
		CountDownLatch hold = new CountDownLatch(1);
		server.route("/hold", (p, s) -> {
			hold.await();
			return "";
		});
		new Thread(() -> {
			try {
				new URL(server.url() + "/hold").openStream().close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		waitFor(() -> server.last("/hold") != null);
		Activity airfight = launch();

		SDKManager.getInstance().doLogin(callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(airfight).peekNextStartedActivity());
		hold.countDown();
		waitFor(() -> shadowOf(airfight).peekNextStartedActivity() != null);
		Intent next = shadowOf(airfight).getNextStartedActivity();
		assertEquals(WMLoginActivity.class.getName(), next.getComponent().getClassName());

		server.accounts.put("pilot01", new PlatformServer.Account("secret1"));
		Activity login = Robolectric.buildActivity(WMLoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.wm_account_ed)).setText("pilot01");
		((EditText) login.findViewById(R.id.wm_pwd_ed)).setText("secret1");
		login.findViewById(R.id.wm_btn_login).performClick();
		waitFor(() -> !game.isEmpty());
		JSONObject json = new JSONObject(game.get(0));
		assertEquals("wamai", json.getString("platformId"));
		assertEquals("/action/wamai/login", json.getString("platformUrl"));
		assertEquals("/action/wamai/createOrder", json.getString("orderUrl"));
		assertEquals(String.valueOf(Math.abs("pilot01".hashCode())), json.getString("id"));
		assertTrue(json.getString("token").length() > 0);
		assertEquals("pilot01", WMManager.getInstance(airfight).getCurUserInfo().getAccount());

		SDKManager.getInstance().doLogout();
		assertEquals("logout", game.get(1));
		assertNull(WMManager.getInstance(airfight).getCurUserInfo().getAccount());
	}

	/** J38/J24: doPay creates the order on the game server (cid from the manifest), then hands it to the SDK's pay (WMManager.sdkPay). */
	@Test
	public void payCreatesTheOrderThenHandsItToTheSdk() throws Exception {
		Activity airfight = launch();
		waitFor(() -> WMManager.getInstance(airfight).isOpenMoreGame());

		SDKManager.getInstance().doPay("pilot01", "s1", 1, 6.0f,
				"{\"product_name\":\"60钻石\",\"role_id\":\"r9\",\"role_name\":\"飞行员\"}");

		waitFor(() -> WMManager.getInstance(airfight).getSDKPaymentInfo() != null);
		SDKPaymentInfo pay = WMManager.getInstance(airfight).getSDKPaymentInfo();
		assertEquals(600, pay.getMoney());
		Map<String, String> order = GameEndpoints.order(server, pay.getCallBackInfo());
		assertEquals("pilot01", order.get("acc"));
		assertEquals("s1", order.get("serid"));
		assertEquals("9900001", order.get("cid"));
		assertEquals("60钻石", order.get("subject"));
	}

	/** An order the game server refuses, or a request it does not answer, reaches no pay. */
	@Test
	public void refusedOrUnreachableOrderReachesNoPay() throws Exception {
		Activity airfight = launch();
		waitFor(() -> WMManager.getInstance(airfight).isOpenMoreGame());

		SDKManager.getInstance().doPay("pilot01", "s1", 1, 0f, "{\"product_name\":\"x\"}");
		waitFor(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		SDKManager.ORDER_URL = server.url() + "/no/such/path";
		SDKManager.getInstance().doPay("pilot01", "s1", 1, 6f, "{\"product_name\":\"x\"}");
		waitFor(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(airfight).getNextStartedActivity());
		assertNull(WMManager.getInstance(airfight).getSDKPaymentInfo());
	}
}
