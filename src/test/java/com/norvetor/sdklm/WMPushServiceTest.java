/*
 * Checks that the push service polls the sendMsgToClient route and posts a notification for each
 * new message it gets back. The poll helper starts the service the way login does, takes that
 * start request off the shadow application and runs it through Robolectric, then turns the main
 * looper until the service has stopped itself. Each message id is used as the notification id and
 * as a "tmPush" mark in the TwConfig preferences, so 1 and 2 come from the default route and 4
 * from the replaced one. Because shown messages stay marked, a second poll over the same data
 * posts nothing.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenlaria.airfight.Airfight;
import com.norvetor.sdklm.utils.SdkStats;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.AppTest;

public class WMPushServiceTest extends AppTest {

	/** The push service as login starts it (SdkStats.startService), run until its poll is done. */
	private ShadowNotificationManager poll(Activity activity) throws Exception {
		// Under Robolectric, startService only records the Intent, so the next two lines pick it
		// up and run the service themselves.
		SdkStats.startService(activity, WMPushService.class);
		Intent start = shadowOf(activity.getApplication()).getNextStartedService();
		// Flags 0 and start id 1; the poll runs in the background, so the service is still busy
		// when this returns.
		WMPushService service = Robolectric.buildService(WMPushService.class, start).create().startCommand(0, 1).get();
		// Stopping itself ends the request, but icons may still be loading, so callers that expect
		// notifications wait for them too.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** One notification per new message, the icon loaded from its address, each opening its screen; the next poll posts nothing. */
	@Test
	public void pollPostsEachNewMessageOnceAndOpensItsScreen() throws Exception {
		Airfight activity = startGame().get();
		ShadowNotificationManager notifications = poll(activity);
		// server.last gives the parameters of the latest request to that path.
		Map<String, String> asked = server.last("/action/user/sendMsgToClient");
		assertEquals("YOUR_APP_ID", asked.get("appId"));
		// The channel id sent is the ext string that initApp returned (see AppInitTaskTest).
		assertEquals("9900001", asked.get("channelId"));
		// The count is awaited because each message is posted only once its icon has loaded.
		waitFor(() -> notifications.size() == 2);

		String icon = server.url() + "/push/icon.png";
		assertNotNull(server.last("/push/icon.png"));
		// The icon stays in the image manager's memory under its full url, which is what the
		// cached-icon test relies on.
		assertNotNull(WMManager.getInstance(activity).getImageManager().getBitmap(icon));
		Notification linked = notifications.getNotification(1);
		// With auto-cancel set, tapping the notification also removes it.
		assertTrue((linked.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Message 1 has a link, so it opens the user center on tab 3 in mode 1 with that link in
		// urlnoti.
		linked.contentIntent.send();
		Intent web = started(WMMainActivity.class);
		assertEquals(3, web.getIntExtra("showTabId", -1));
		assertEquals(1, web.getIntExtra("mode", -1));
		assertEquals(server.url() + "/web/news.html", web.getStringExtra("urlnoti"));
		// Message 2 has no link, so it opens the message screen with its title, and its content
		// passed on with the HTML tags still in it.
		notifications.getNotification(2).contentIntent.send();
		Intent message = started(WMPushMsgActivity.class);
		assertEquals("停服维护", message.getStringExtra("title"));
		assertEquals("今晚<font color='red'>2点</font>停服维护一小时。", message.getStringExtra("content"));
		SharedPreferences shown = activity.getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
		assertTrue(shown.getBoolean("tmPush1", false) && shown.getBoolean("tmPush2", false));

		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After cancelAll the shadow is empty, so a count of 0 shows that the stored marks held
		// back both messages.
		poll(activity);
		assertEquals(0, notifications.size());
	}

	/** A message whose icon is already in the image cache is posted at once, with no download. */
	@Test
	public void messageWithAnIconAlreadyCachedIsPosted() throws Exception {
		Airfight activity = startGame().get();
		String icon = server.url() + "/push/icon.png";
		// A null callback with index 0 only warms the memory cache before the service runs.
		WMManager.getInstance(activity).getImageManager().loadImage(icon, 0, null);
		waitFor(() -> WMManager.getInstance(activity).getImageManager().getBitmap(icon) != null);
		// Requests seen so far, counted so the next assertion can show that only one more was
		// made.
		int downloads = server.received.size();

		ShadowNotificationManager notifications = poll(activity);
		// No wait is needed here: an icon already in memory is posted before the service stops
		// itself.
		assertEquals(2, notifications.size());
		// The one extra request is the poll itself, so the icon was not fetched again.
		assertEquals(downloads + 1, server.received.size());
		assertTrue(activity.getSharedPreferences("TwConfig", Context.MODE_PRIVATE).getBoolean("tmPush1", false));
	}

	/** A later poll on the same service: its messages are posted, a message that lacks a field is passed over and the rest still come. */
	@Test
	public void laterPollOnTheSameServicePostsItsOwnMessages() throws Exception {
		Airfight activity = startGame().get();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// The service is built directly and its controller kept, so a second startCommand reaches
		// the same instance.
		ServiceController<WMPushService> service = Robolectric.buildService(WMPushService.class, new Intent(activity, WMPushService.class)).create().startCommand(0, 1);
		waitFor(() -> notifications.size() == 2);

		// Message 3 has no sendHref and an empty icon; message 4 has an empty href and an icon url
		// that differs from the cached one by its query.
		server.route("/action/user/sendMsgToClient", (p, s) -> "{\"status\":100,\"data\":{\"resDate\":["
				+ "{\"id\":3,\"sendTitle\":\"无链接\",\"sendDetail\":\"缺字段\",\"sendIco\":\"\"},"
				+ "{\"id\":4,\"sendTitle\":\"新活动\",\"sendDetail\":\"周末双倍\",\"sendHref\":\"\",\"sendIco\":\"" + s.url() + "/push/icon.png?4\"}]}}");
		// Start id 2 for the second request on the same service.
		service.startCommand(0, 2);
		// Three means the two earlier notifications plus message 4 only; message 3 was skipped.
		waitFor(() -> notifications.size() == 3);
		// The empty href sends the tap to the message screen, not to the web view.
		notifications.getNotification(4).contentIntent.send();
		assertEquals("新活动", started(WMPushMsgActivity.class).getStringExtra("title"));
	}
}
