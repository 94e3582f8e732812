/*
 * Checks the login screen: manual login with its local checks and server errors, auto-login with a
 * remembered password, the remembered accounts popup and the customer service details. It also
 * covers switching accounts from the user center and the orientation every SDK screen takes.
 * Results the SDK reports show up in codes as "login:<code>". Requests are read back from the
 * server's record of the last call to each path.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.entity.ApkInfo;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMOrientation;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

public class WMLoginActivityTest extends SdkScreenTest {

	/** A wrong password, then the login: the game hears it, the services start, and the notice the login answer carries opens. */
	@Test
	public void manualLoginReportsToTheGameAndStartsTheServices() throws Exception {
		server.accounts.put("wm001", new PlatformServer.Account("abc123"));
		init();
		WMLoginActivity screen = login();
		// Turns SDK logging on under tag T so the request line can be checked for a masked
		// password.
		WMLogger.config("T", true);
		type(screen, "wm_account_ed", "1wm001");
		view(screen, "wm_btn_login").performClick();
		// An account starting with a digit is refused locally, so no login request reaches the
		// server.
		assertEquals("账号不能以数字开头，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("/action/user/login"));

		type(screen, "wm_account_ed", "wm001");
		type(screen, "wm_pwd_ed", "wrong1");
		view(screen, "wm_btn_login").performClick();
		// Code 22 is reported for the wrong password, and the screen stays open for another try.
		waitFor(() -> codes.contains("login:22"));
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		type(screen, "wm_pwd_ed", "abc123");
		view(screen, "wm_checkbox").performClick();
		// The notice set on the server comes back with the login answer and opens the push message
		// screen.
		server.noticeTitle = "停服公告";
		server.noticeContent = "今晚<b>22:00</b>停服维护。";
		view(screen, "wm_btn_login").performClick();
		waitFor(() -> codes.contains("login:0"));
		WMPushMsgActivity notice = open(WMPushMsgActivity.class);
		assertEquals("停服公告", text(notice, "wm_top_title"));
		// The tags in the content are rendered, so the shown text has no <b> markup.
		assertEquals("今晚22:00停服维护。", text(notice, "note_content"));
		assertEquals("abc123", server.last("/action/user/login").get("password"));
		assertTrue(loginInfo.getUserId().length() > 0);
		assertTrue(screen.isFinishing());
		// The float service is started before the push service, in that order.
		assertEquals(WMFloatService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
		assertEquals(WMPushService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
		assertEquals("Hi~wm001，欢迎来到星河乐园！", text(ShadowToast.getLatestToast().getView(), "wm_tips_tv"));
		assertEquals("abc123", WMManager.getInstance(screen).getAllAccAndPwd().get(0).getPwd());
		String log = ShadowLog.getLogsForTag("T").toString();
		// The logged request shows *** in place of the password and never the password itself.
		assertTrue(log.contains("user_name=wm001&password=***&"));
		assertFalse(log.contains("abc123"));
	}

	@Test
	public void rememberedPasswordLogsInAfterTheCountdownUnlessCancelled() throws Exception {
		server.accounts.put("wm002", new PlatformServer.Account("abc123"));
		WMManager sdk = init();
		UserInfo saved = new UserInfo();
		saved.setAccount("wm002");
		saved.setPassword("abc123");
		// Saving with true keeps the password, which makes the next login screen start the
		// countdown dialog.
		sdk.saveAccPwd(saved, true);

		login();
		// Cancelling the countdown dialog stops the auto-login even after five seconds pass.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(server.last("/action/user/login"));

		WMLoginActivity screen = login();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Letting COUNTDOWN seconds pass without cancelling sends the login with the saved
		// account.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(LoadingDialog.COUNTDOWN));
		waitFor(() -> codes.contains("login:0"));
		assertEquals("wm002", server.last("/action/user/login").get("user_name"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rememberedAccountsArePrefilledPickedAndDeleted() throws Exception {
		WMManager sdk = init();
		// Saved in the order wm1, wm2, wm3; only wm1 has a password.
		String[][] accounts = { { "wm1", "pw1111" }, { "wm2", "" }, { "wm3", "" } };
		for (String[] a : accounts) {
			UserInfo u = new UserInfo();
			u.setAccount(a[0]);
			u.setPassword(a[1]);
			sdk.saveAccPwd(u, true);
		}
		WMLoginActivity screen = login();
		// The last saved account is prefilled.
		assertEquals("wm3", text(screen, "wm_account_ed"));
		view(screen, "wm_more_account").performClick();
		ListView list = view(screen.accountPopup.getContentView(), "listview");
		// With wm3 prefilled the popup holds only two rows for the three accounts, and wm1 sits at
		// position 1.
		assertEquals(2, list.getAdapter().getCount());
		View row1 = list.getAdapter().getView(1, null, list);
		assertEquals("wm1", text(row1, "textView"));
		list.performItemClick(row1, 1, 1);
		assertEquals("wm1", text(screen, "wm_account_ed"));
		assertEquals("pw1111", text(screen, "wm_pwd_ed"));

		// Deleting a row removes the account from both the popup and storage, leaving wm2 first in
		// storage.
		view(list.getAdapter().getView(1, null, list), "wm_btn_delete").performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, sdk.getAllAccAndPwd().size());
		assertEquals("wm2", sdk.getAllAccAndPwd().get(0).getName());
	}

	@Test
	public void loginScreenShowsTheCustomerServiceContacts() throws Exception {
		WMManager sdk = init();
		WMLoginActivity screen = login();
		assertEquals("客服电话: 400-000-0000", text(screen, "phone"));
		assertEquals("服务时间: 9:00-22:00", text(screen, "worktime"));
		// The site address comes from the same reply and is kept on the manager.
		assertEquals(server.url() + "/web/index.html", sdk.getGuanwangUrl());
	}

	@Test
	public void switchAccountInTheUserCenterLogsTheGameOut() throws Exception {
		Airfight airfight = startGame().get();
		// The game asks for login through its own SDK manager with toGame as listener, so the
		// later logout reaches the game.
		SDKManager.getInstance().doLogin(toGame);
		logIn("wm004", "abc123");

		WMMainActivity center = Robolectric.buildActivity(WMMainActivity.class,
				new Intent(airfight, WMMainActivity.class).putExtra("showTabId", 0)).setup().get();
		tagged(center, "wm_change_btn").performClick();
		// The switch button reports logout to the game as its second callback, after the login.
		assertEquals("logout", toGame.get(1));
		assertTrue(center.isFinishing());
		assertNull(WMManager.getInstance(airfight).getCurUserInfo().getAccount());
	}

	@Test
	public void sdkScreensTakeTheGameOrientation() throws Exception {
		init().setOrientation(WMOrientation.LANDSCAPE);
		Class<?>[] screens = { WMLoginActivity.class, WMActionActivity.class, WMMainActivity.class,
				WMHistoryActivity.class, WMDialogActivity.class, WMApkDetailActivity.class, WMPayActivity.class };
		for (Class<?> c : screens) {
			// Every screen gets the extras any of them needs, so one intent builds them all: mode
			// 3, no auto-login and an empty ApkInfo.
			Intent intent = new Intent(game, c).putExtra("mode", 3).putExtra("autoLogin", false)
					.putExtra("apk_data", ApkInfo.fromJson(new JSONObject()));
			Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
			// The class name is the assert message, so a failure names the screen.
			assertEquals(c.getSimpleName(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		}
	}
}
