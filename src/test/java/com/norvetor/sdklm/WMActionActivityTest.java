/*
 * Checks WMActionActivity's screens: fast registration from the login screen, changing the
 * password and editing the profile from the user center, and finding the password through customer
 * service. Each test seeds accounts on the server and opens the screen through the button a user
 * would press. It then fills fields with type and checks both the requests the server received and
 * what the SDK keeps locally.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

public class WMActionActivityTest extends SdkScreenTest {

	/** The user center of a logged-in user, as the float menu opens it. */
	WMMainActivity userCenter(String account, String password) throws Exception {
		// The account must exist on the server before the center opens, since the user tab asks
		// the server about it.
		server.accounts.put(account, new PlatformServer.Account(password));
		// init returns the SDK manager; its current user is set directly instead of going through
		// the login screen.
		init().getCurUserInfo().setAccount(account);
		WMManager.getInstance(game).getCurUserInfo().setPassword(password);
		// showTabId 0 opens the user tab, where the entries these tests click live.
		return Robolectric.buildActivity(WMMainActivity.class,
				new Intent(game, WMMainActivity.class).putExtra("showTabId", 0)).setup().get();
	}

	@Test
	public void fastRegisterShowsTheAgreementThenRegistersAndLogsIn() throws Exception {
		// wm001 is taken up front so that submitting it gets the name-in-use reply.
		server.accounts.put("wm001", new PlatformServer.Account("abc123"));
		init();
		WMLoginActivity login = login();
		view(login, "wm_btn_fast_register").performClick();
		WMActionActivity register = open(WMActionActivity.class);
		String account = text(register, "wm_account_ed");
		// The screen proposes wm plus eight digits; the test keeps that name to register with
		// later.
		assertTrue(account, account.matches("wm\\d{8}"));

		view(register, "wm_protocol_tv").performClick();
		ViewFlipper pages = (ViewFlipper) view(register, "wm_viewflipper");
		assertEquals(1, pages.getDisplayedChild());
		assertEquals("file:///android_asset/html/agreement.html",
				shadowOf((WebView) view(register, "wm_webview")).getLastLoadedUrl());
		// Back on the agreement page flips to the form instead of closing the screen.
		register.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(0, pages.getDisplayedChild());

		view(register, "wm_btn_submit").performClick();
		// Submitting without ticking the agreement box is refused before any request.
		assertEquals("您还未同意用户协议!", ShadowToast.getTextOfLatestToast());
		view(register, "wm_cb").performClick();
		type(register, "wm_account_ed", "wm001");
		view(register, "wm_btn_submit").performClick();
		waitFor(() -> "用户名已被使用!".equals(ShadowToast.getTextOfLatestToast()));
		// A refused registration does not go on to log in.
		assertNull(server.last("/action/user/login"));

		type(register, "wm_account_ed", account);
		view(register, "wm_btn_submit").performClick();
		waitFor(() -> codes.contains("login:0"));
		assertEquals(account, server.last("/action/user/register").get("user_name"));
		assertEquals(account, server.last("/action/user/login").get("user_name"));
		// A successful registration logs in and closes both the register and the login screens.
		assertTrue(register.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePasswordChecksTheFormThenSavesTheNewPassword() throws Exception {
		WMMainActivity center = userCenter("wm005", "abc123");
		tagged(center, "wm_rl_update_pwd").performClick();
		WMActionActivity screen = open(WMActionActivity.class);
		assertEquals("当前帐号:  wm005", text(screen, "wm_cur_account"));
		type(screen, "wm_cur_pwd", "abc123");
		type(screen, "wm_new_pwd", "abc123");
		type(screen, "wm_new_pwd_again", "abc123");
		view(screen, "wm_btn_submit").performClick();
		// Giving the same current and new password is refused locally.
		assertEquals("当前密码与新密码相同!", ShadowToast.getTextOfLatestToast());

		type(screen, "wm_new_pwd", "xyz789");
		type(screen, "wm_new_pwd_again", "xyz789");
		view(screen, "wm_btn_submit").performClick();
		waitFor(screen::isFinishing);
		assertEquals("密码成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("xyz789", server.last("/action/user/updatePassword").get("new_pwd"));
		// The new password is kept both on the current user and in the remembered accounts list.
		assertEquals("xyz789", WMManager.getInstance(game).getCurUserInfo().getPassword());
		assertEquals("xyz789", WMManager.getInstance(game).getAllAccAndPwd().get(0).getPwd());

		// Opened directly with mode 1, a back press finishes the screen rather than flipping a
		// page.
		WMActionActivity again = Robolectric.buildActivity(WMActionActivity.class, new Intent(game, WMActionActivity.class).putExtra("mode", 1)).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void findPasswordShowsTheContactsCopiesTheQqAndDials() throws Exception {
		init();
		WMLoginActivity login = login();
		view(login, "wm_find_pwd_tv").performClick();
		WMActionActivity screen = open(WMActionActivity.class);
		// The contact values come from the server's customer service reply.
		assertEquals("800067890", text(screen, "wm_qq_tv"));
		assertEquals("400-000-0000", text(screen, "wm_phone_tv"));

		view(screen, "wm_copy_tv").performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the QQ number on the system clipboard.
		assertEquals("800067890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制QQ到粘贴板!", ShadowToast.getTextOfLatestToast());
		view(screen, "wm_call_tv").performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void profileShowsWhatWasSavedAndSavesTheEdits() throws Exception {
		WMMainActivity center = userCenter("wm006", "abc123");
		// Fields are set on the server's account record before the profile opens, so the screen
		// shows them once its request returns.
		PlatformServer.Account account = server.accounts.get("wm006");
		account.realName = "小明";
		account.mobile = "13800000000";
		tagged(center, "wm_rl_userinfo").performClick();
		WMActionActivity screen = open(WMActionActivity.class);
		// The fields fill only after the reply, so the test waits for a non-empty nickname.
		waitFor(() -> text(screen, "wm_nick").length() > 0);
		assertEquals("小明", text(screen, "wm_nick"));
		assertEquals("13800000000", text(screen, "wm_phone"));

		type(screen, "wm_qq", "12345678");
		type(screen, "wm_email", "a@b.cn");
		view(screen, "wm_btn_submit").performClick();
		waitFor(screen::isFinishing);
		assertEquals("资料已成功提交!", ShadowToast.getTextOfLatestToast());
		Map<String, String> saved = server.last("/action/user/saveUserOtherInfo");
		assertEquals("12345678", saved.get("qq"));
		assertEquals("a@b.cn", saved.get("email"));
		// Untouched fields are sent back as they were, so real_name keeps its saved value.
		assertEquals("小明", saved.get("real_name"));
		// The saved QQ is also copied to the local current user.
		assertEquals("12345678", WMManager.getInstance(game).getCurUserInfo().getQq());
	}
}
