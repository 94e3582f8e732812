/*
 * Tests how AlertService schedules reminders from a JSON array through AlarmManager, and the
 * notification it posts when an alarm fires. Each entry has a type, a delay in seconds, a message
 * and an interval code. The tests read back the shadow AlarmManager's scheduled alarms and the
 * shadow NotificationManager's notifications. live filters out alarms whose PendingIntent was
 * cancelled, because cancelling leaves them in the shadow's list.
 */
package com.fenlaria.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.airfight.wm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.AppTest;

public class AlertServiceTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Alarms that can still fire: a cancelled PendingIntent never reaches the service. */
	private List<ScheduledAlarm> live() {
		List<ScheduledAlarm> live = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// The cancelled flag on the operation is the only way to tell that a reminder was
			// removed.
			if (!shadowOf(alarm.operation).isCanceled()) {
				live.add(alarm);
			}
		}
		return live;
	}

	/** The game sets a daily reminder; when it fires, the notification shows it and opens the game; cancel removes it. */
	@Test
	public void dailyAlertFiresANotificationAndCanBeCancelled() throws Exception {
		long now = System.currentTimeMillis();
		// Type 3 fires in 60 s with interval code 1, which the asserts below expect to map to one
		// day.
		AlertService.startAllAlert(app, "[{\"type\":3,\"time\":60,\"msg\":\"体力已满\",\"interval\":1}]");

		assertEquals(1, live().size());
		ScheduledAlarm alarm = live().get(0);
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// 60 s is 60000 ms after now; the 5 s slack covers the time spent between reading now and
		// scheduling.
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);

		// fireAlarm sends the PendingIntent, which only queues a service start; the queued intent
		// is then fed to a service built by hand.
		alarms().fireAlarm(alarm);
		Intent fired = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AlertService.class, fired).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0; waitFor is needed because the service posts it asynchronously.
		waitFor(() -> shadowOf(notifications).getNotification(0) != null);
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("体力已满", shown.tickerText.toString());
		assertEquals(R.drawable.icon, shown.icon);
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// contentView is a RemoteViews, so it is inflated into a throwaway parent to read the text
		// it sets.
		TextView text = shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text);
		assertEquals("体力已满", text.getText().toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Airfight.class.getName(), open.getComponent().getClassName());
		// CLEAR_TASK makes a tap restart the game's task instead of stacking a second Airfight.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// The type alone identifies the alarm to cancel.
		AlertService.cancelAllAlert(app, "[{\"type\":3}]");
		assertEquals(0, live().size());
	}

	/** Weekly and once; a type set again replaces its alarm, and time 0 only cancels it; long delays stay ahead. */
	@Test
	public void intervalsAndReplacingAlertsOfOneType() {
		long now = System.currentTimeMillis();
		// Two entries share type 1, so the second (7200 s, code 2) replaces the first and two
		// alarms remain; code 0 means once and code 2 weekly.
		AlertService.startAllAlert(app, "[{\"type\":1,\"time\":3600,\"msg\":\"a\",\"interval\":2},"
				+ "{\"type\":2,\"time\":2592000,\"msg\":\"b\",\"interval\":0},"
				+ "{\"type\":1,\"time\":7200,\"msg\":\"c\",\"interval\":2}]");
		List<ScheduledAlarm> set = live();
		assertEquals(2, set.size());
		// The order of scheduled alarms is not relied on; the alarm with interval 0 is the
		// one-time alarm.
		ScheduledAlarm once = set.get(0).interval == 0 ? set.get(0) : set.get(1);
		ScheduledAlarm weekly = set.get(0).interval == 0 ? set.get(1) : set.get(0);
		assertEquals(7 * AlarmManager.INTERVAL_DAY, weekly.interval);
		assertTrue(Math.abs(weekly.triggerAtTime - now - 7200000L) < 5000);
		// 2592000 s is 30 days, or 2592000000 ms, which is beyond the int maximum of 2147483647,
		// so the delay must stay a long to land in the future.
		assertTrue(Math.abs(once.triggerAtTime - now - 2592000000L) < 5000);

		// Time 0 for type 2 cancels its one-time alarm without setting a new one, and type 1 is
		// left as it was.
		AlertService.startAllAlert(app, "[{\"type\":2,\"time\":0,\"msg\":\"\",\"interval\":0}]");
		assertEquals(1, live().size());
		// The remaining alarm is the weekly one, recognised by its unchanged trigger time.
		assertEquals(weekly.triggerAtTime, live().get(0).triggerAtTime);
	}
}
