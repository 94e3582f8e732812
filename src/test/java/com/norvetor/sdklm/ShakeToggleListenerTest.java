/*
 * Tests how shaking the device hides and shows the SDK's floating icon. shake sends two
 * accelerometer samples whose x value jumps from 0 to 35, with nanosecond timestamps taken from
 * the given millisecond. loggedIn starts the game, registers an accelerometer with the shadow
 * SensorManager and logs the player in, which puts the icon up. The tests then check the icon's
 * visibility, the exit-float flag, and whether FloatWindowMgr shows a window.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.widget.FloatWindowMgr;
import com.norvetor.sdklm.widget.FloatWindowSmallView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.AppTest;

public class ShakeToggleListenerTest extends AppTest {

	private ShadowSensorManager sensors;
	/**
	 * Added in loggedIn, so the SDK's listener receives the samples that shake sends.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** One shake: two accelerometer samples 100 ms apart (sensor clock) with a jump of 35 m/s². */
	private void shake(long atMillis) {
		// Sensor timestamps are in nanoseconds: 10000 ms becomes 10000000000 ns.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f })
				.setTimestamp(atMillis * 1000000).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 35, 0, 9.8f })
				.setTimestamp((atMillis + 100) * 1000000).build());
	}

	/** The game started, with an accelerometer to shake, and its player logged in. */
	private ActivityController<Airfight> loggedIn() throws Exception {
		ActivityController<Airfight> game = startGame();
		sensors = shadowOf((SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		SDKManager.getInstance().doLogin(toGame);
		logIn("pilot01", "secret1");
		return game;
	}

	/** After a login (icon on), shaking hides the icon, a later shake shows it, and after the icon was exited a shake brings it back. */
	@Test
	public void shakeTogglesTheIconAndBringsItBack() throws Exception {
		Airfight activity = loggedIn().get();
		FloatWindowSmallView icon = window(activity, FloatWindowSmallView.class);

		shake(10000);
		assertEquals(View.INVISIBLE, icon.getVisibility());
		assertTrue(WMManager.getInstance(activity).getExitFloat());
		shake(10500); // the same movement still going: no second toggle
		assertEquals(View.INVISIBLE, icon.getVisibility());
		// 1500 ms after the previous shake is far enough apart to count as a new movement and
		// toggle the icon back.
		shake(12000);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertFalse(WMManager.getInstance(activity).getExitFloat());

		// dropped on the tip without asking: gone until the next shake
		WMManager.getInstance(activity).setDialogTip(false);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The drag runs from (24, 200) to mid-width at y 20, which drops the icon on the tip and
		// removes the window.
		drag(icon, 24, 200, width / 2, 20);
		assertFalse(FloatWindowMgr.isWindowShowing());
		shake(14000);
		// The shake creates a new window, so the icon is looked up again below.
		assertTrue(FloatWindowMgr.isWindowShowing());
		assertEquals(View.VISIBLE, window(activity, FloatWindowSmallView.class).getVisibility());
	}

	/** Shakes after the game's logout, or after the game ended, bring no icon back. */
	@Test
	public void shakesDoNothingAfterLogoutOrTheGameEnded() throws Exception {
		ActivityController<Airfight> game = loggedIn();
		// After logout, shakes must not bring the icon back.
		SDKManager.getInstance().doLogout();
		shake(10000);
		shake(12000);
		assertFalse(FloatWindowMgr.isWindowShowing());

		// Cleared before the second login, so answers from the first one do not remain.
		toGame.clear();
		SDKManager.getInstance().doLogin(toGame);
		logIn("pilot01", "secret1");
		// After the game is destroyed, shakes must not bring the window back either.
		game.pause().stop().destroy();
		shake(14000);
		shake(16000);
		assertFalse(FloatWindowMgr.isWindowShowing());
	}
}
