/*
 * Robolectric tests that start the Airfight activity and check what follows: the requests the
 * PlatformServer records, the wake lock, the stopped float service, the download dialogs and the
 * intents that are sent. Each test begins with AppTest's startGame, which brings the activity to
 * resumed so the SDK bridges are already set up. The download tests then call the static
 * doDownloadNewVersion and poll with waitFor, because the download and its dialogs finish off the
 * test thread. The APK lands in .airfightDownLoad on external storage as packageName.apk.
 */
package com.fenlaria.airfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.fenlaria.airfight.wm.R;
import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.WMFloatService;
import com.norvetor.sdklm.WMManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;

public class AirfightStartTest extends AppTest {

	/** Android's start of the launcher activity runs SDKBridge, SDKManager and WMManager.sdkInit into initApp. */
	@Test
	public void launcherStartsAirfightAndInitialisesTheSdk() throws Exception {
		// The launch intent resolves to Airfight before anything starts, so the later checks
		// concern the real launcher activity.
		assertEquals(Airfight.class.getName(), launchIntent().getComponent().getClassName());

		Activity airfight = startGame().get();

		assertTrue(WMManager.getInstance(airfight).isOpenMoreGame());
		// server.last returns the parameters of the latest request to that path; app_id shows
		// which configured id init sent.
		assertEquals("YOUR_APP_ID", server.last("/action/user/initApp").get("app_id"));
		// startsWith rather than equals, because only the host part is fixed by the server's URL.
		assertTrue(WMManager.getInstance(airfight).getWMYeeUrlCallBack().startsWith(server.url()));
	}

	/** The screen stays on only while the game is in front; the bridges keep the activity; destroy logs the SDK out. */
	@Test
	public void wakeLockFollowsResumeAndPauseAndDestroyReachesTheSdk() throws Exception {
		ActivityController<Airfight> controller = startGame();
		Airfight airfight = controller.get();
		assertSame(airfight, SDKManager.getContext());
		assertSame(airfight, SDKMgr.getContext());
		// getLatestWakeLock is the lock taken on resume; the same object is then checked after
		// every lifecycle step.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());

		// A full teardown must both release the lock and stop the float service; the
		// stopped-service queue holds the intent that destroy sent.
		controller.pause().stop().destroy();
		assertFalse(lock.isHeld());
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(WMFloatService.class.getName(), stopped.getComponent().getClassName());
	}

	/** The game asks for the new version; the progress dialog follows the download, then offers to install it. */
	@Test
	public void newVersionDownloadsWithProgressThenOffersInstall() throws Exception {
		startGame();
		// 2 * 1048576 + 524288 = 2621440 bytes, shown as 2.5M; the size query tells the server how
		// many bytes to send.
		int size = 2 * 1024 * 1024 + 512 * 1024;
		// Clears earlier dialogs so that getShownDialogs().get(0) is this download's progress
		// dialog.
		ShadowDialog.reset();

		Airfight.doDownloadNewVersion(server.url() + "/update/airfight.apk?size=" + size);

		// The install alert appears only after the download ends, so its arrival marks completion.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress.isShowing());
		assertEquals("下载开始  ", ShadowToast.getTextOfLatestToast());
		assertEquals("文件大小:2.5M/2.5M", ((TextView) progress.findViewById(R.id.wm_dialog_progress_size)).getText().toString());
		File apk = new File(Environment.getExternalStorageDirectory(), ".airfightDownLoad/packageName.apk");
		// A length equal to size shows that the whole body was written, not just the first chunk.
		assertEquals(size, apk.length());

		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(install).getTitle().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so that the ACTION_VIEW intent is queued before next()
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The intent carries a file Uri of the saved APK with the package-archive MIME type.
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	/** A package already downloaded is offered at once, without a request; "删除安装包" deletes it. */
	@Test
	public void existingPackageIsOfferedAtOnceAndCanBeDeleted() throws Exception {
		startGame();
		File apk = new File(Environment.getExternalStorageDirectory(), ".airfightDownLoad/packageName.apk");
		apk.getParentFile().mkdirs();
		// An empty file is enough, because the existence of the file alone decides whether a
		// download happens.
		assertTrue(apk.createNewFile());

		Airfight.doDownloadNewVersion(server.url() + "/update/airfight.apk?size=1");

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// No request reached the download path, so the existing file skipped the download.
		assertEquals(null, server.last("/update/airfight.apk"));
		// The neutral button is the delete choice of the install alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
	}
}
