/*
 * Drives the user center screen (WMMainActivity) under Robolectric for a logged-in user and checks
 * its tabs: the user tab's balance and entries, the contact tab's rows, the web tab's page loading
 * and back handling, and teardown while requests are still open. Each test logs in first and then
 * builds the screen with main, so the login must come before main. Fragments are then read by
 * their tag. Replies come back off the main thread, so waitFor holds the asserts until the views
 * show them.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Base64;

import com.norvetor.sdklm.utils.SdkConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends CenterAppTest {

	/**
	 * Looks the web view up inside the "web" fragment's own view, so it only works once that
	 * fragment exists, after its tab was selected or asked for.
	 */
	private WebView webView(WMMainActivity main) {
		return view(fragment(main, "web").getView(), "wm_webview");
	}

	/** The tab listener fills and commits the transaction; home reloads the site; close finishes. */
	@Test
	public void tabsSwitchFragmentsAndTitles() throws Exception {
		login("u1");
		WMMainActivity main = main(true, new Intent());
		assertTrue(fragment(main, "user").isVisible());
		assertEquals("用户中心", text(main, "wm_top_title"));

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Index 3 is the web tab when the games tab is present; selecting it hides the user
		// fragment rather than removing it.
		assertTrue(fragment(main, "user").isHidden());
		assertTrue(fragment(main, "web").isVisible());
		assertEquals("游戏官网", text(main, "wm_top_title"));
		String site = server.url() + "/web/index.html";
		// The site page loads only after its address arrives, so the test waits for it before
		// loading a different address over it.
		waitFor(() -> site.equals(shadowOf(webView(main)).getLastLoadedUrl()));
		webView(main).loadUrl(site + "#news");
		// The return button reloads the site page, so the last loaded URL goes from the #news
		// address back to the plain index.
		view(main, "wm_tv_return").performClick();
		assertEquals(site, shadowOf(webView(main)).getLastLoadedUrl());

		view(main, "wm_tv_close").performClick();
		assertTrue(main.isFinishing());
	}

	/** Without the games tab, tab ids above 0 move down by one; back on the web tab asks twice. */
	@Test
	public void withoutGamesTheWebTabIsThirdAndBackAsksTwice() {
		login("u1");
		// Tab 3 is asked for with the games tab left out; it lands at index 2 (3 minus 1), as the
		// assert on the current tab shows.
		WMMainActivity main = main(false, new Intent().putExtra("showTabId", 3));
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(2, tabHost.getCurrentTab());
		assertNull(shadowOf(tabHost).getSpecByTag("game"));
		assertEquals("游戏官网", text(main, "wm_top_title"));
		assertTrue(fragment(main, "web").isVisible());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast and keeps the activity; the second one
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("已是最后一页,再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** The balance comes from findMiBiByAccount; the entries open their screens. */
	@Test
	public void userTabShowsBalanceAndOpensEntries() throws Exception {
		login("u1");
		// The credit is placed on the server before the screen opens, so the balance the user tab
		// requests is 77.
		server.credit("u1", 77);
		View view = fragment(main(true, new Intent()), "user").getView();
		waitFor(() -> text(tagged(view, "wm_amount_tv")).equals("麦币: 77"));
		assertEquals("账号: u1", text(tagged(view, "wm_account_tv")));

		tagged(view, "wm_rl_charge_record").performClick();
		Intent history = started(WMHistoryActivity.class);
		// The charge record entry opens the history screen in mode 0, the message entry in mode 8.
		assertEquals(0, history.getIntExtra("mode", -1));
		tagged(view, "wm_rl_msg_lsit").performClick();
		assertEquals(8, next().getIntExtra("mode", -1));
		assertEquals(View.GONE, tagged(view, "newTips").getVisibility());
	}

	/** The contact rows come from findCustomerService; QQ rows open QQ, the hotline the dialer. */
	@Test
	public void contactTabListsServiceContacts() throws Exception {
		login("u1");
		View view = fragment(main(true, new Intent().putExtra("showTabId", 2)), "ours").getView();
		// Contact rows are tagged with their value and appear only after the reply, so the test
		// waits for the QQ group number's row.
		waitFor(() -> view.findViewWithTag("123456789") != null);
		tagged(view, "123456789").performClick();
		assertTrue(next().getDataString().contains("uin=123456789&card_type=group"));
		tagged(view, "客服热线").performClick();
		assertEquals("tel:400-000-0000", next().getDataString());

		// With activity checks on and nothing to resolve the QQ intent, the QQ row shows a toast
		// instead of starting anything.
		shadowOf(app).checkActivities(true);
		tagged(view, "800067890").performClick();
		assertEquals("请先安装QQ!", ShadowToast.getTextOfLatestToast());
	}

	/** The page last started reopens through the portal's auto_login with the user's account, until logout. */
	@Test
	public void webTabReopensTheLastPageLoggedIn() throws Exception {
		login("u1");
		Intent web = new Intent().putExtra("showTabId", 3);
		WebView webView = webView(main(true, web));
		// Calling onPageStarted by hand records news.html as the last page, which the next web tab
		// reopens.
		webView.getWebViewClient().onPageStarted(webView, server.url() + "/web/news.html", null);
		// A tel: link is taken over (returns true) and turned into a dial intent instead of
		// loading in the view.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4000"));
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		// a secure link loads in the tab like a plain one; a phone link on a device without a dialer does nothing
		webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://127.0.0.1/pay.html");
		assertEquals("https://127.0.0.1/pay.html", shadowOf(webView).getLastLoadedUrl());
		shadowOf(app).checkActivities(true);
		webView.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4000");
		// Checks are turned off again so later starts in the test resolve.
		shadowOf(app).checkActivities(false);

		// A second center opened with the same intent reopens the recorded page through the
		// auto_login address.
		String url = shadowOf(webView(main(true, web))).getLastLoadedUrl();
		String prefix = server.url() + "/portal/auto_login/?p=";
		assertTrue(url.startsWith(prefix));
		String[] parts = url.substring(prefix.length()).split("&push_url=");
		// The p value is Base64 of a URL-encoded query, so it is decoded twice, Base64 first and
		// then URL decoding, to give the account and password.
		assertEquals("user_name=u1&user_pass=p1", URLDecoder.decode(new String(Base64.getDecoder().decode(parts[0]), "UTF-8"), "UTF-8"));
		assertEquals(server.url() + "/web/news.html", URLDecoder.decode(parts[1], "UTF-8"));

		// after a logout the next account's web tab opens the site, not the last account's page
		WMManager.getInstance(app).sdkLogout();
		login("u2");
		WebView next = webView(main(true, web));
		waitFor(() -> (server.url() + "/web/index.html").equals(shadowOf(next).getLastLoadedUrl()));
	}

	/** The center closed before the contacts and the site address arrive: their replies call nothing back into the gone tabs. */
	@Test
	public void closingTheCenterWhileContactsAndSiteLoad() throws Exception {
		login("u1");
		// A socket that accepts but never answers holds both requests open; its backlog of 2 fits
		// the contacts and the site requests.
		ServerSocket silent = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		// The timeout keeps accept from blocking the test for good if a request never comes.
		silent.setSoTimeout(10000);
		// Pointing the SDK's base address at the silent socket sends both requests there.
		SdkConfig.sdkUrl = "http://127.0.0.1:" + silent.getLocalPort();
		WMMainActivity main = main(true, new Intent().putExtra("showTabId", 2));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		fragment(main, "web");
		// Both connections are accepted before the teardown, so both requests are known to be in
		// flight when the tabs go away.
		Socket contacts = silent.accept();
		Socket site = silent.accept();
		// The activity is torn down while both requests wait; closing the sockets after it makes
		// the requests end with the tabs already gone.
		controller.pause().stop().destroy();
		contacts.close();
		site.close();
		silent.close();
		// Waits until no thread named ServerRequestTask is left, then idles the main looper so any
		// posted callbacks run; the test passes if none of them throws.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ServerRequestTask")));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
