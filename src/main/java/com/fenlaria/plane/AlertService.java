/*
 * Schedules local reminder notifications and shows them when they fire. startAllAlert reads a JSON
 * array of entries and sets one AlarmManager alarm per entry type. Each alarm holds a
 * PendingIntent that starts this IntentService with the type and message as extras. When an alarm
 * fires, onHandleIntent reads those extras and showAlert posts a notification that opens the app's
 * launch activity. The type is the PendingIntent request code, so scheduling the same type again,
 * or cancelling it, affects only that type's alarm.
 */
package com.fenlaria.plane;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenlaria.airfight.wm.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends IntentService {

	/**
	 * These extra keys are written in startAlert and read back in onHandleIntent, so both sides
	 * must use the same names.
	 */
	private static final String KEY_TYPE = "push_type";
	private static final String KEY_MSG = "push_msg";

	public AlertService() {
		// IntentService uses this name for its worker thread, and onHandleIntent runs on that
		// thread.
		super(AlertService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Defaults to 0 when the extra is missing. The type becomes the request code of the
			// tap PendingIntent.
			final int type = intent.getIntExtra(KEY_TYPE, 0);
			String msg = intent.getStringExtra(KEY_MSG);
			showAlert(this, type, msg);
		}
	}

	// Pops up a notification showing the given message;
	// the message is also the ticker text in the status bar
	@SuppressWarnings("deprecation")
	private void showAlert(Context context, int id, String msg) {

		NotificationManager mNM = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

		Notification mNotification = new Notification(R.drawable.icon, msg, 0);
		// We set up the notification with some values we want
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		mNotification.contentView.setTextViewText(R.id.text, msg);

		// Auto-cancel removes the notification once the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Calendar c = Calendar.getInstance();
		// Plays sound from 09:00 to 23:59. Example: at 07:30 the hour is 7 and AM_PM is AM, so it
		// stays silent; at 09:15 the hour is 9, so the sound plays.
		if (c.get(Calendar.HOUR_OF_DAY) > 8 || c.get(Calendar.AM_PM) != Calendar.AM) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}

		mNotification.icon = R.drawable.icon; // Shows in status bar

		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// FLAG_ACTIVITY_CLEAR_TASK only exists above API 10, so it is added only on those
		// versions.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);

		// Every alert is posted under the same notification id, so a newer alert replaces one that
		// is still showing.
		mNotification.contentIntent = contentIntent;
		// Pass our notification into the notification manager under ID 0
		mNM.notify(0, mNotification);
	}

	/**
	 * Expects entries such as {"type":3,"time":3600,"msg":"...","interval":1}. A JSONException
	 * stops the loop, but entries already scheduled stay scheduled.
	 */
	public static void startAllAlert(Context context, String data) {
		try {
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				int type = obj.getInt("type");
				int time = obj.getInt("time");
				String msg = obj.getString("msg");
				int interval = obj.getInt("interval");
				startAlert(context, type, time, msg, interval);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the type field is read, because the type alone identifies the alarm.
	 */
	public static void cancelAllAlert(Context context, String data) {
		try {
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				int type = obj.getInt("type");
				cancelAlert(context, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void startAlert(Context context, int type, int time, String msg, int interval) {
		// Cancelling first makes a repeat call for the same type replace the old alarm. A time of
		// 0 or less only cancels.
		cancelAlert(context, type);

		if (time > 0) {
			Intent intent = new Intent(context, AlertService.class);
			intent.putExtra(KEY_TYPE, type);
			intent.putExtra(KEY_MSG, msg);
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this type, so the new
			// message extra is the one delivered.
			PendingIntent pendingIntent = PendingIntent.getService(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// The time is in seconds. Example: 3600 gives now plus 3,600,000 ms. The 1000L keeps
			// the multiplication in long, where an int would overflow above 2,147,483 seconds.
			long alarmTime = System.currentTimeMillis() + time * 1000L;
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Interval 1 repeats daily and 2 repeats weekly; any other value fires once. An RTC
			// alarm does not wake the device.
			switch (interval) {
				case 1:
					// 每天
					alarmManager.setRepeating(AlarmManager.RTC, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
					break;
				case 2:
					// 每周
					alarmManager.setRepeating(AlarmManager.RTC, alarmTime, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
					break;
				default:
					// 只提醒一次
					alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
			}
		}
	}

	private static void cancelAlert(Context context, int type) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlertService.class);
		// Matches the scheduled PendingIntent even without extras, because PendingIntent matching
		// ignores extras and compares the request code, which is the type.
		PendingIntent pendingIntent = PendingIntent.getService(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

}
