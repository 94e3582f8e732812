/*
 * Checks the init task that WMManager.sdkInit starts in the background. It posts app_id and
 * version to initApp, stores the returned settings (more-games switch, payment and CP callback
 * urls, ext string) on WMManager, and tells the listener a code: 0 on success, 2 for an empty app
 * id, 999 when the server cannot be reached. When the server reports a newer version, the task
 * shows an update dialog, downloads the package behind a progress dialog and starts the installer,
 * and no init code is reported at all.
 */
package com.norvetor.sdklm.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.norvetor.sdklm.WMManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTest;

public class AppInitTaskTest extends AppTest {

	/** The game's sdkInit with its app id, until its listener hears. */
	private WMManager init(String appId) throws Exception {
		// Cleared first, so each call's assertions see only the code from that call.
		codes.clear();
		WMManager sdk = sdkInit(appId);
		// The listener hears from the background task via the main looper, so the looper is turned
		// until a code arrives.
		waitFor(() -> !codes.isEmpty());
		return sdk;
	}

	@Test
	public void initStoresThePlatformSettingsOrReportsItsFailure() throws Exception {
		WMManager sdk = init("app1");
		assertEquals("[init:0]", codes.toString());
		assertEquals("app1", server.last("/action/user/initApp").get("app_id"));
		assertEquals("1.0", server.last("/action/user/initApp").get("version"));
		assertTrue(sdk.isOpenMoreGame());
		assertEquals(server.url() + "/callback/3", sdk.getWMAliUrlCallBack());
		assertEquals(server.url() + "/callback/4", sdk.getWMYeeUrlCallBack());
		assertEquals(server.url() + "/callback/cp", sdk.getCpUrlCallBack());
		assertEquals("9900001", sdk.getSdkInitInfo().getExtStr());

		init("");
		assertEquals("[init:2]", codes.toString());

		// With the server down, the request fails and the task reports 999 instead of throwing.
		server.stop();
		init("app1");
		assertEquals("[init:999]", codes.toString());
	}

	@Test
	public void forcedUpdateDownloadsTheNewApkAndStartsTheInstaller() throws Exception {
		// A version newer than the app's 1.0 makes the update dialog come up in place of an init
		// code.
		server.updateVersion = "2.0";
		sdkInit("app1");
		waitFor(() -> view(ShadowDialog.getLatestDialog(), "wm_update_version") != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("2.0", text(update, "wm_update_version"));
		assertEquals("0.02M", text(update, "wm_update_size"));
		assertTrue(text(update, "wm_update_cpntent").startsWith("新版本"));

		view(update, "wm_dialog_update").performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(update.isShowing());
		// The progress dialog starts at 0 of the advertised size.
		assertEquals("文件大小:0/0.02M", text(progress, "wm_dialog_progress_size"));
		view(progress, "wm_dialog_progress_down").performClick();

		// The installer is started from the game's activity, so that activity's shadow is watched.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file is exactly the advertised size: 0.02 × 1048576 = 20971.52, which
		// truncates to 20971 bytes.
		assertEquals((int) (0.02 * 1024 * 1024), new File(install.getData().getPath()).length());
		assertFalse(progress.isShowing());
		// Empty: during a forced update the listener is never told an init code.
		assertTrue(codes.isEmpty());
	}
}
