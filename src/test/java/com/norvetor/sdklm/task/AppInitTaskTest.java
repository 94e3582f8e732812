package com.norvetor.sdklm.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvetor.sdklm.WMManager;
import com.sdklm.entity.CallbackInfo;
import com.sdklm.entity.SDKInitInfo;
import com.sdklm.listener.OnSDKListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTest;

public class AppInitTaskTest extends AppTest {

	final List<Integer> inits = new ArrayList<Integer>();
	Activity game;

	/** The game's sdkInit with its app id; returns once the SDK's task has ended. */
	WMManager init(String appId, boolean waitForAnswer) throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SDKInitInfo info = new SDKInitInfo();
		info.setAppid(appId);
		info.setContext(game);
		info.setSdkListener(new OnSDKListener() {
			public void onInit(int code) {
				inits.add(code);
			}

			public void onLogin(CallbackInfo info, int code) {
			}

			public void onPay(int code) {
			}

			public void onLogout(int code) {
			}
		});
		WMManager.getInstance(game).sdkInit(info);
		if (waitForAnswer) {
			waitFor(() -> !inits.isEmpty());
		}
		return WMManager.getInstance(game);
	}

	static View view(Dialog d, String id) {
		return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
	}

	static String text(Dialog d, String id) {
		return ((TextView) view(d, id)).getText().toString();
	}

	@Test
	public void initStoresThePlatformSettingsOrReportsItsFailure() throws Exception {
		WMManager sdk = init("app1", true);
		assertEquals(Integer.valueOf(0), inits.get(0));
		assertEquals("app1", server.last("/action/user/initApp").get("app_id"));
		assertEquals("1.0", server.last("/action/user/initApp").get("version"));
		assertTrue(sdk.isOpenMoreGame());
		assertEquals(server.url() + "/callback/3", sdk.getWMAliUrlCallBack());
		assertEquals(server.url() + "/callback/4", sdk.getWMYeeUrlCallBack());
		assertEquals(server.url() + "/callback/cp", sdk.getCpUrlCallBack());
		assertEquals("9900001", sdk.getSdkInitInfo().getExtStr());

		inits.clear();
		init("", true);
		assertEquals(Integer.valueOf(2), inits.get(0));

		inits.clear();
		server.stop();
		init("app1", true);
		assertEquals(Integer.valueOf(999), inits.get(0));
	}

	@Test
	public void forcedUpdateDownloadsTheNewApkAndStartsTheInstaller() throws Exception {
		new File(WMManager.downloadPath, RuntimeEnvironment.getApplication().getPackageName() + ".apk").delete();
		server.updateVersion = "2.0";
		init("app1", false);
		waitFor(() -> view(ShadowDialog.getLatestDialog(), "wm_update_version") != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("2.0", text(update, "wm_update_version"));
		assertEquals("0.02M", text(update, "wm_update_size"));
		assertTrue(text(update, "wm_update_cpntent").startsWith("新版本"));

		view(update, "wm_dialog_update").performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(update.isShowing());
		assertEquals("文件大小:0/0.02M", text(progress, "wm_dialog_progress_size"));
		view(progress, "wm_dialog_progress_down").performClick();

		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals((int) (0.02 * 1024 * 1024), new File(install.getData().getPath()).length());
		assertFalse(progress.isShowing());
		assertTrue(inits.isEmpty());
	}
}
