/*
 * Reads one meta-data value from this app's own manifest and returns it as a string.
 */
package com.fenlaria.quicksdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	// 读取AndroidManifest.xml中application下的meta-data, 没有时返回""
	public static String getPackageData(Context context, String key) {
		try {
			// GET_META_DATA is needed; without it info.metaData is null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				if (value != null) {
					// Values that are not strings are turned into text, so an integer entry of 5
					// returns "5".
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
