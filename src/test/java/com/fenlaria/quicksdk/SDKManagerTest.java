/*
 * Tests SDKManager against the server: a login asked for before init has answered, the JSON the
 * game receives after login, logout, and payments that fail. Answers meant for the game collect in
 * AppTest's toGame and are read by index in the order they arrive. logIn fills in the login
 * screen, and loginInfo holds what the SDK reported.
 */
package com.fenlaria.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlaria.airfight.Airfight;
import com.norvetor.sdklm.WMManager;
import com.sdklm.entity.SDKInitInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;

public class SDKManagerTest extends AppTest {

	/** A login asked for while init is still under way opens the login screen once init succeeds; the game gets its JSON; doLogout logs out. */
	@Test
	public void loginAskedBeforeInitGoesAheadAndTheGameGetsItsJson() throws Exception {
		// created only: initApp's answer (onInit) reaches the main looper only once it runs
		ActivityController<Airfight> launch = Robolectric.buildActivity(Airfight.class, launchIntent()).create();
		// The activity is only created, so init's answer is still waiting on the main looper.
		Activity airfight = launch.get();
		SDKInitInfo init = WMManager.getInstance(airfight).getSdkInitInfo();
		// The listener is wrapped before init answers, so that answer passes through noting's
		// wrapper.
		init.setSdkListener(noting(init.getSdkListener()));

		SDKManager.getInstance().doLogin(toGame);
		// No screen is started yet, because the login waits for init instead of opening at once.
		assertNull(next());
		// Finishing the lifecycle lets initApp's answer run, and that answer opens the pending
		// login.
		launch.start().postCreate(null).resume().visible();
		logIn("pilot01", "secret1");
		// Index 0 is the login answer, the first thing sent to the game.
		JSONObject json = new JSONObject(toGame.get(0));
		assertEquals("wamai", json.getString("platformId"));
		assertEquals("/action/wamai/login", json.getString("platformUrl"));
		assertEquals("/action/wamai/createOrder", json.getString("orderUrl"));
		// id and token must match the SDK's login info, and the token must not be empty, so an
		// empty pair cannot pass.
		assertEquals(loginInfo.getUserId(), json.getString("id"));
		assertEquals(loginInfo.getTokenInfo(), json.getString("token"));
		assertTrue(json.getString("token").length() > 0);
		assertEquals("pilot01", WMManager.getInstance(airfight).getCurUserInfo().getAccount());

		SDKManager.getInstance().doLogout();
		// The second answer sent to the game is the plain string logout.
		assertEquals("logout", toGame.get(1));
		assertNull(WMManager.getInstance(airfight).getCurUserInfo().getAccount());
	}

	/** An order the game server refuses, or a request it does not answer, reaches no pay. */
	@Test
	public void refusedOrUnreachableOrderReachesNoPay() throws Exception {
		Activity airfight = startGame().get();

		// The first order has amount 0 and ends in the 创建订单失败 toast.
		SDKManager.getInstance().doPay("pilot01", "s1", 1, 0f, "{\"product_name\":\"x\"}");
		waitFor(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the second wait sees a new toast rather than the first one.
		ShadowToast.reset();
		// ORDER_URL is static, so pointing it at a path the server does not serve makes the next
		// order fail.
		SDKManager.ORDER_URL = server.url() + "/no/such/path";
		SDKManager.getInstance().doPay("pilot01", "s1", 1, 6f, "{\"product_name\":\"x\"}");
		waitFor(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next());
		// Neither attempt started a pay screen or left payment info behind.
		assertNull(WMManager.getInstance(airfight).getSDKPaymentInfo());
	}
}
