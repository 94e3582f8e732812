package com.fenlaria.airfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvetor.sdklm.WMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;

public class AirfightStartTest extends AppTest {

	/** Android's start of the launcher activity runs SDKBridge, SDKManager and WMManager.sdkInit into initApp. */
	@Test
	public void launcherStartsAirfightAndInitialisesTheSdk() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Airfight.class.getName(), launch.getComponent().getClassName());

		Activity airfight = Robolectric.buildActivity(Airfight.class, launch).setup().get();

		waitFor(() -> WMManager.getInstance(airfight).isOpenMoreGame());
		assertEquals("YOUR_APP_ID", server.last("/action/user/initApp").get("app_id"));
		assertTrue(WMManager.getInstance(airfight).getWMYeeUrlCallBack().startsWith(server.url()));
	}
}
