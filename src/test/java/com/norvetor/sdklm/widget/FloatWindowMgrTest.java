/*
 * Checks the float icon that FloatWindowMgr puts on the screen as separate windows: a small icon,
 * a bottom tip that acts as the exit target while dragging, and a big menu that takes the icon's
 * place when it is tapped. The tests find these windows through the window manager shadow and
 * drive them with touch events, turning the main looper after each one. The icon's resting place
 * is saved as WMManager's floatX and floatY and reused when the icon is created again. Dropping
 * the icon on the tip depends on WMManager's dialogTip flag to decide whether to ask first, and it
 * sets exitFloat when the icon goes.
 */
package com.norvetor.sdklm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlaria.airfight.Airfight;
import com.norvetor.sdklm.WMMainActivity;
import com.norvetor.sdklm.WMManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTest;

public class FloatWindowMgrTest extends AppTest {

	/**
	 * Depth-first search for the first TextView whose text is exactly this, or null; the dialog's
	 * views are found by their text.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** After login the icon is dragged, lit over the tip, snapped to the nearer side, and its place kept. */
	@Test
	public void iconDragsSnapsToTheNearerSideAndKeepsItsPlace() throws Exception {
		Airfight activity = startGame().get();
		// Before any icon exists the tip has no bounds yet.
		assertNull(FloatWindowMgr.getBottomWindowRectF());
		FloatWindowMgr.createSmallWindow(activity);
		FloatWindowSmallView icon = window(activity, FloatWindowSmallView.class);
		FloatWindowBottomView tip = window(activity, FloatWindowBottomView.class);
		// The tip window exists but stays hidden until a drag begins.
		assertEquals(View.INVISIBLE, tip.getVisibility());
		int width = activity.getResources().getDisplayMetrics().widthPixels;

		touch(icon, MotionEvent.ACTION_DOWN, 24, 24);
		// Moving to the top middle puts the icon over the tip, which is shown and selected.
		touch(icon, MotionEvent.ACTION_MOVE, width / 2, 30);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertTrue(tip.isSelected());
		// Off the tip it is deselected but stays visible until the finger lifts.
		touch(icon, MotionEvent.ACTION_MOVE, width * 3 / 4, 300);
		assertFalse(tip.isSelected());
		touch(icon, MotionEvent.ACTION_UP, width * 3 / 4, 300);

		assertEquals(View.INVISIBLE, tip.getVisibility());
		// Lifted at three quarters of the width, the icon snaps to the right edge, so floatX
		// becomes the full width while y keeps 300.
		assertEquals(width, WMManager.getInstance(activity).getFloatX(), 0);
		assertEquals(300, WMManager.getInstance(activity).getFloatY(), 0);
		// The live window sits 24 less than the saved x: on a 320-wide screen floatX is 320 but
		// params.x is 296.
		assertEquals(width - 24, icon.getParams().x);
		// a new icon (after the menu or a shake) comes back where this one was left
		FloatWindowMgr.removeSmallWindow(activity);
		FloatWindowMgr.createSmallWindow(activity);
		// A new icon takes the saved floatX as its x, without the 24 taken off.
		assertEquals(width, window(activity, FloatWindowSmallView.class).getParams().x);
	}

	/** A drop on the tip asks first; cancel keeps the icon, confirm with "不再提示" exits, and the next drop exits at once. */
	@Test
	public void dropOnTheTipAsksThenExitsAndNeedNotAskAgain() throws Exception {
		Airfight activity = startGame().get();
		FloatWindowMgr.createSmallWindow(activity);
		FloatWindowSmallView icon = window(activity, FloatWindowSmallView.class);
		int width = activity.getResources().getDisplayMetrics().widthPixels;

		// Starts near the left edge at y 200 and is dropped on the tip in the top middle.
		drag(icon, 24, 200, width / 2, 20);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		View panel = ask.getWindow().getDecorView();
		assertTrue(withText(panel, "温馨提示！") != null && withText(panel, "翻转手机可以隐藏/显示小图标") != null);
		// The icon is hidden while the question is showing.
		assertEquals(View.INVISIBLE, icon.getVisibility());
		withText(panel, "取消").performClick();
		// Dismissing is finished by work posted to the looper, so it is run before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Cancel leaves exitFloat false, so the icon stays.
		assertFalse(WMManager.getInstance(activity).getExitFloat());

		drag(icon, 24, 200, width / 2, 20);
		ask = ShadowDialog.getLatestDialog();
		panel = ask.getWindow().getDecorView();
		// Unchecking here clears dialogTip at once, before any confirm.
		withText(panel, "不再提示").performClick();
		assertFalse(WMManager.getInstance(activity).getDialogTip());
		withText(panel, "确定").performClick();
		assertFalse(FloatWindowMgr.isWindowShowing());
		assertTrue(WMManager.getInstance(activity).getExitFloat());
		// The saved place is the one before the drag: left edge 0 and y 200, not the drop point.
		assertEquals(0, WMManager.getInstance(activity).getFloatX(), 0);
		assertEquals(200, WMManager.getInstance(activity).getFloatY(), 0);

		// exitFloat is cleared before the icon is created again.
		WMManager.getInstance(activity).setExitFloat(false);
		FloatWindowMgr.createSmallWindow(activity);
		drag(window(activity, FloatWindowSmallView.class), width - 24, 250, width / 2, 20);
		// The latest dialog is still the old one, so with dialogTip off no question was asked.
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertFalse(FloatWindowMgr.isWindowShowing());
		assertTrue(WMManager.getInstance(activity).getExitFloat());
		// This drag began at the right side, so the saved x is the full width.
		assertEquals(width, WMManager.getInstance(activity).getFloatX(), 0);
	}

	/** A tap opens the menu beside the icon; an entry opens the user center on its tab, and the menu folds back. */
	@Test
	public void menuOpensTheUserCenterOnItsTabAndFoldsBack() throws Exception {
		Airfight activity = startGame().get();
		FloatWindowMgr.createSmallWindow(activity);
		// A down and an up at the same point with no move counts as a tap.
		touch(window(activity, FloatWindowSmallView.class), MotionEvent.ACTION_DOWN, 24, 24);
		touch(window(activity, FloatWindowSmallView.class), MotionEvent.ACTION_UP, 24, 24);
		FloatWindowBigView menu = window(activity, FloatWindowBigView.class);
		// The menu replaces the small icon, so the icon window is gone while the menu is open.
		assertNull(window(activity, FloatWindowSmallView.class));
		for (String entry : new String[] { "wm_float_user", "wm_float_game", "wm_float_ours", "wm_float_web" }) {
			// Each entry must lie at least partly on the screen, so the menu opened beside the
			// icon and not off the edge.
			assertTrue(entry, menu.findViewWithTag(entry).getGlobalVisibleRect(new Rect()));
		}

		menu.findViewWithTag("wm_float_ours").performClick();
		Intent center = started(WMMainActivity.class);
		// This entry opens the user center on tab 2 in mode 0.
		assertEquals(2, center.getIntExtra("showTabId", -1));
		assertEquals(0, center.getIntExtra("mode", -1));
		// Folding back takes up to a second of looper time before the icon returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(window(activity, FloatWindowBigView.class));
		assertTrue(window(activity, FloatWindowSmallView.class).isAttachedToWindow());

		// games off: no games entry; the menu's own icon folds it
		WMManager.getInstance(activity).setOpenMoreGame(false);
		touch(window(activity, FloatWindowSmallView.class), MotionEvent.ACTION_DOWN, 24, 24);
		touch(window(activity, FloatWindowSmallView.class), MotionEvent.ACTION_UP, 24, 24);
		menu = window(activity, FloatWindowBigView.class);
		assertEquals(View.GONE, menu.findViewWithTag("wm_float_game").getVisibility());
		// The menu's own icon folds it back without opening a screen.
		menu.findViewWithTag("wm_big_float_iv").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(window(activity, FloatWindowBigView.class));
		assertTrue(FloatWindowMgr.isWindowShowing());
		assertNull(next());
	}
}
