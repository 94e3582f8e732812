/*
 * A runnable Robolectric entry point rather than a check. It starts the server, opens the game and
 * then the login screen, and for each screen prints the visible texts and saves a PNG of the drawn
 * window under target. show renders one activity, and texts walks its view tree recursively,
 * printing a TextView's text or, when that is empty, its hint in brackets.
 */
package com.fenlaria.airfight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.WMLoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTest;
import standin.PlatformServer;

/**
 * The program's start (README): starts the stand-in server, starts Airfight as Android starts a launcher
 * activity, prints the texts its screen shows and writes target/airfight.png; then asks SDKManager to log
 * in as the game would and shows the login screen (target/login.png). Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		PlatformServer server = AppTest.start();
		System.out.println("stand-in server: " + server.url());
		// Launcher does not extend AppTest, so it calls startGame statically, after AppTest.start
		// has set the server up.
		Activity airfight = AppTest.startGame().get();
		show(airfight, "airfight");

		SDKManager.getInstance().doLogin(new AppTest.GameCallback());
		// a login asked for before init has finished goes ahead once it succeeds
		Activity login = AppTest.open(WMLoginActivity.class);
		// Idling the main looper lets the login screen finish its layout and posted work before it
		// is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		show(login, "login");
		server.stop();
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		texts(root);
		// Before layout the decor view can report 0, so 480x800 is used instead; createBitmap
		// rejects a zero size.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// draw renders the whole hierarchy into the bitmap; the NATIVE graphics mode makes this
		// produce real pixels.
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getAbsolutePath());
	}

	private static void texts(View view) {
		// Skipping a view that is not visible also skips all its children, so only what the screen
		// shows is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0) {
				System.out.println("  " + text);
			} else if (hint != null) {
				System.out.println("  [" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
