/*
 * Detects shakes from accelerometer samples. getInstance keeps one listener per application
 * context, start registers it with the SensorManager, and onSensorChanged compares each kept
 * sample with the previous one, turning the change of acceleration per millisecond into a speed
 * and calling the OnShakeListener when it crosses the threshold. The last sample, its time and the
 * time of the last shake are instance state carried across calls.
 */
package com.norvetor.sdklm.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: a change of acceleration fast enough between two
 * samples taken at least SAMPLE_INTERVAL ms apart. After a shake, further shakes are ignored for
 * SHAKE_GAP ms so that one movement toggles only once. Times are the samples' own (sensor clock).
 */
public final class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * Compared with the size of the acceleration change divided by the elapsed ms times 10000; for
	 * example a change of 21 m/s² across 70 ms gives 21 / 70 * 10000 = 3000, just enough for a
	 * shake.
	 */
	private static final int SPEED_THRESHOLD = 3000;
	private static final int SAMPLE_INTERVAL = 70;
	private static final int SHAKE_GAP = 1500;

	private static ShakeListener instance;

	private final Context appContext;
	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;
	private long lastShakeTime;

	private ShakeListener(Context context) {
		appContext = context.getApplicationContext();
		sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized ShakeListener getInstance(Context context) {
		// One listener per application, as WMManager keeps one manager per application.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new ShakeListener(context);
		}
		return instance;
	}

	/**
	 * Registers for the accelerometer once; later calls keep the registration.
	 */
	public void start() {
		// started stays false when there is no accelerometer or registration fails, so a later
		// start tries again.
		if (started || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			started = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event timestamps are nanoseconds; dividing by 1000000 gives milliseconds, the unit of
		// the constants above.
		long now = event.timestamp / 1000000;
		long interval = now - lastUpdateTime;
		// Samples that come too soon are dropped without touching the stored values, so the next
		// comparison is still against the last kept sample.
		if (interval < SAMPLE_INTERVAL) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// lastUpdateTime is 0 only before the first kept sample; that sample only seeds the stored
		// values, since there is nothing to compare it with.
		boolean first = lastUpdateTime == 0;
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		// lastShakeTime starts at 0, so the very first shake passes as soon as the sensor clock
		// reads 1500 ms or more.
		if (speed >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_GAP) {
			lastShakeTime = now;
			// A shake with no listener set still updates lastShakeTime and so still starts the
			// quiet gap.
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	/**
	 * Accuracy changes are ignored; only onSensorChanged affects detection.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
