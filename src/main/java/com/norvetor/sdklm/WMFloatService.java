/*
 * Runs a timer that hands this service to FloatCheckTask every 500 ms, starting at once, while the
 * running flag records whether the service is active. isGameActivityOnTop tells whether a screen
 * of the host app, rather than one of this SDK's screens, is in front.
 */
package com.norvetor.sdklm;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norvetor.sdklm.utils.WMLogger;

import java.util.List;
import java.util.Timer;

public class WMFloatService extends Service{
	private Timer timer;

    boolean running = false;
    
    Handler handler = new Handler();

	// 栈顶界面属于本应用且不是SDK自身界面时返回true
	static boolean isGameActivityOnTop(WMFloatService service) {
		List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1);
		boolean onTop;
		// Only the front task is read, so another app in front gives false. Class names are
		// matched by substring, so any class containing one of these words counts as an SDK
		// screen; "PayActivity" on its own already covers the two longer pay names.
		if (runningTasks.get(0).topActivity.getPackageName().equals(service.getPackageName())) {
			String className = runningTasks.get(0).topActivity.getClassName();
			onTop = !className.contains("WMActionActivity") && !className.contains("WMApkDetailActivity")
					&& !className.contains("WMApkImageShowActivity") && !className.contains("WMDialogActivity")
					&& !className.contains("WMHistoryActivity") && !className.contains("WMMainActivity")
					&& !className.contains("WMPayActivity") && !className.contains("WMLoginActivity")
					&& !className.contains("WapPayActivity") && !className.contains("PayActivityEx")
					&& !className.contains("PayActivity");
		} else {
			onTop = false;
		}
		return onTop;
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
		running = false;
		WMLogger.i(WMFloatService.class, "onDestroy");
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = true;
		// Repeated starts reuse the existing timer, so only one check loop runs.
		if(timer == null){
			timer = new Timer();
			timer.scheduleAtFixedRate(new FloatCheckTask(this), 0, 500); 		
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
