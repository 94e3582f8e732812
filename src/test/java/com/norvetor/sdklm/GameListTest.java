/*
 * Tests the user center's game tab and its detail and screenshot screens against the server's ads
 * endpoints. gameList installs one package, logs in, opens the center on tab 1 and waits for two
 * rows, so every test starts from a list without the installed game. detail clicks the first row
 * and returns the detail activity it opens. Downloads are checked through the button texts and the
 * parameters the server recorded.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvetor.sdklm.utils.SdkConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class GameListTest extends CenterAppTest {

	private ListView gameList() throws Exception {
		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.example.chess";
		// com.example.chess now counts as installed and must be left out, so only two rows are
		// expected.
		shadowOf(app.getPackageManager()).installPackage(chess);
		login("u1");
		ListView list = view(fragment(main(true, new Intent().putExtra("showTabId", 1)), "game").getView(), "wm_listview");
		// Rows appear only once the ads request answers, hence the wait for two children.
		waitFor(() -> list.getChildCount() == 2);
		return list;
	}

	private WMApkDetailActivity detail(ListView list) throws Exception {
		list.performItemClick(list.getChildAt(0), 0, 0);
		return open(WMApkDetailActivity.class);
	}

	/** The ads host's list without the installed game, icons through ImageManager; kept while current. */
	@Test
	public void gameListLeavesOutInstalledGames() throws Exception {
		ListView list = gameList();
		ApkAdapter.AppItemLayout row = (ApkAdapter.AppItemLayout) list.getChildAt(0);
		assertEquals("星际远征", text(row, "wm_game_title"));
		assertEquals("动作射击", text(row, "wm_style_tv"));
		assertEquals("极速赛道", text((ApkAdapter.AppItemLayout) list.getChildAt(1), "wm_game_title"));
		// Version 0 is sent on the first visit, because nothing has been kept yet.
		assertEquals("0", server.last("/ads").get("version"));
		ImageView icon = view(row, "wm_game_iv");
		// A bitmap 48 pixels wide shows that the downloaded icon has been set.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 48);

		// the next visit sends the version kept; a host that is down gives way to the second one
		SdkConfig.advUrlPrimary = server.url() + "/gone";
		// Pausing and resuming counts as the next visit, which reloads the list.
		controller.pause().resume();
		waitFor(() -> server.last("/ads2") != null);
		// 3 is the version kept from the first answer, now sent to the second host.
		assertEquals("3", server.last("/ads2").get("version"));
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** The center closed while the ads host has not answered yet: the loader calls nothing back into the gone fragment. */
	@Test
	public void closingTheCenterWhileTheListLoads() throws Exception {
		login("u1");
		// The socket on loopback with a backlog of 1 accepts the connection but never answers, so
		// the ads request hangs.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SdkConfig.advUrlPrimary = "http://127.0.0.1:" + silent.getLocalPort() + "/ads";
		FragmentGame games = (FragmentGame) fragment(main(true, new Intent().putExtra("showTabId", 1)), "game");
		controller.pause().stop().destroy();
		// The hung request ends only after the center is destroyed, so the loader finishes against
		// a destroyed fragment.
		silent.close();
		// Reaching FINISHED without an exception is the whole check.
		waitFor(() -> games.loadTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** A row opens the detail page; a screenshot opens the pager at that picture. */
	@Test
	public void detailShowsTheGameAndItsScreenshots() throws Exception {
		WMApkDetailActivity detail = detail(gameList());
		assertEquals("星际远征", text(detail, "wm_top_title"));
		assertEquals("免费下载", detail.installButton.getText());
		Gallery gallery = view(detail, "wm_show_ic");
		waitFor(() -> gallery.getAdapter().getCount() == 2);

		// Position 1 is the second screenshot, and the pager must open at it.
		gallery.performItemClick(null, 1, 1);
		WMApkImageShowActivity show = open(WMApkImageShowActivity.class);
		ViewPager pager = view(show, "wm_show");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		((View) show.dotViews.get(0)).performClick();
		// Clicking the first dot closes the viewer.
		assertTrue(show.isFinishing());

		// a game without its first screenshot: the second one still shows as the second page
		detail.imageUrls.set(0, "");
		// With the first URL emptied, the viewer must still give the second image its own page.
		gallery.performItemClick(null, 1, 1);
		WMApkImageShowActivity second = open(WMApkImageShowActivity.class);
		assertEquals(2, ((ViewPager) view(second, "wm_show")).getAdapter().getCount());
		ImageView page = view(second.pageViews.get(1), "wm_show_image");
		waitFor(() -> page.getDrawable() != null);
		// The first page keeps no drawable, because its URL was empty.
		assertNull(((ImageView) view(second.pageViews.get(0), "wm_show_image")).getDrawable());
	}

	/** The detail button downloads the APK from the template, then installs it. */
	@Test
	public void detailButtonDownloadsThenInstalls() throws Exception {
		WMApkDetailActivity detail = detail(gameList());
		detail.installButton.performClick();
		// The button text changes to 安装 when the download completes, so it serves as the
		// completion signal.
		waitFor(() -> "安装".equals(detail.installButton.getText().toString()));
		// advertId 7 is the first row's game, and the version is sent empty.
		assertEquals("7", server.last("/ads/apk").get("advertId"));
		assertEquals("", server.last("/ads/apk").get("version"));

		detail.installButton.performClick();
		// A click on the finished download starts the installer intent.
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The row button downloads with progress in the row, which then offers to install. */
	@Test
	public void rowButtonDownloadsTheGame() throws Exception {
		ApkAdapter.AppItemLayout row = (ApkAdapter.AppItemLayout) gameList().getChildAt(1);
		tagged(row, "wm_ll_download").performClick();
		waitFor(() -> "安装".equals(text(row, "wm_download_tv")));
		// advertId 9 belongs to the second row.
		assertEquals("9", server.last("/ads/apk").get("advertId"));
		// The file is saved in WMManager.downloadPath under its package name and holds more than
		// 65536 bytes.
		assertTrue(new File(WMManager.downloadPath, "com.example.racer.apk").length() > 65536);
	}
}
