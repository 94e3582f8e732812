/*
 * Holds a process-wide, static and unsynchronized push counter, and starts a given service with an
 * explicit intent after logging that counter.
 */
package com.norvetor.sdklm.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Push statistics: how many push notifications were shown in this process, and the start of the
 * push service.
 */
public final class SdkStats {

	public static int pushCount = 0;

	public static void startService(Context context, Class<?> service) {
		WMLogger.d(SdkStats.class, "startService:" + service.getSimpleName() + " shown:" + pushCount);
		context.startService(new Intent(context, service));
	}
}
