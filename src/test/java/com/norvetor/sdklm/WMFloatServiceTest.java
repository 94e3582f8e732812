/*
 * Checks that WMFloatService shows the floating icon only while the game's own activity is on top,
 * and not after the player exits it. The test gives the shadow ActivityManager a single running
 * task and changes its top activity in place. The service's repeated check reads that task and
 * shows or hides the window.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.fenlaria.airfight.Airfight;
import com.norvetor.sdklm.widget.FloatWindowMgr;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import standin.AppTest;

public class WMFloatServiceTest extends AppTest {

	/** The task the system reports on top; its top activity is changed in place while the watchdog polls. */
	private final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();

	private void onTop(String pkg, String activity) {
		task.topActivity = new ComponentName(pkg, activity);
	}

	/** Started after login, the watchdog shows the icon over the game and takes it off over SDK screens and other apps. */
	@Test
	public void iconShowsOverTheGameOnlyAndNotOnceExited() throws Exception {
		Airfight activity = startGame().get();
		onTop(activity.getPackageName(), Airfight.class.getName());
		// The same task object is returned on every poll, so onTop changes take effect without
		// setting the list again.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ServiceController<WMFloatService> service = Robolectric.buildService(WMFloatService.class).create().startCommand(0, 1);
		try {
			waitFor(() -> FloatWindowMgr.isWindowShowing());
			onTop(activity.getPackageName(), WMPayActivity.class.getName());
			waitFor(() -> !FloatWindowMgr.isWindowShowing());
			onTop(activity.getPackageName(), Airfight.class.getName());
			waitFor(() -> FloatWindowMgr.isWindowShowing());
			onTop("com.other.app", "com.other.app.Main");
			waitFor(() -> !FloatWindowMgr.isWindowShowing());

			// the player exited the icon: the game on top does not bring it back
			WMManager.getInstance(activity).setExitFloat(true);
			onTop(activity.getPackageName(), Airfight.class.getName());
			// The check runs once by hand and the main looper is idled, so its result shows at
			// once instead of after the next poll.
			new FloatCheckTask(service.get()).run();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(FloatWindowMgr.isWindowShowing());
		} finally {
			// The service is destroyed in finally so its polling does not carry into other tests.
			service.destroy();
		}
	}
}
