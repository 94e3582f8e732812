/*
 * Tests the notice list and a notice's detail screen against the server's notice endpoints. The
 * list activity (mode 8) loads 20 notices a page and adds a footer item with id -1 while more
 * remain; clickFooter clicks that footer's add_more view to fetch the next page. DeviceUtils keeps
 * read marks per account as a comma-separated string of whole ids, so the test writes one mark
 * first and reads the string back after a click.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.sdklm.entity.MessageItem;
import com.norvetor.sdklm.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends CenterAppTest {

	private void clickFooter(MessageListAdapter adapter, ListView list) {
		view(adapter.getView(adapter.getCount() - 1, null, list), "add_more").performClick();
	}

	/** 20 notices a page with the footer, read marks from the file (whole ids), more pages from the footer. */
	@Test
	public void noticeListPagesAndMarksRead() throws Exception {
		login("u1");
		// Marks notice 11 as read before the list opens.
		DeviceUtils.writeReadedMsg("u1", 11, app);
		WMActionActivity notices = Robolectric.buildActivity(WMActionActivity.class,
				new Intent(app, WMActionActivity.class).putExtra("mode", 8)).setup().get();
		MessageListAdapter adapter = notices.messageAdapter;
		ListView list = view(notices, "msg_list");
		// 21 items are 20 notices plus the footer.
		waitFor(() -> adapter.getCount() == 21);
		// Position 10 holds notice 11, because position 2 holds id 3.
		assertTrue(((MessageItem) adapter.getItem(10)).readed);
		// whole ids only: "11," does not mark notice 1
		assertFalse(((MessageItem) adapter.getItem(0)).readed);
		// Notice 3 is not marked read until it is clicked below.
		assertFalse(((MessageItem) adapter.getItem(2)).readed);
		// The last entry is the footer, marked by id -1.
		assertEquals(-1, ((MessageItem) adapter.getItem(20)).id);

		clickFooter(adapter, list);
		// Page 2 adds 3 notices: 23 notices plus the footer make 24 items.
		waitFor(() -> adapter.getCount() == 24);
		assertEquals("2", server.last("/action/user/findNoticeList").get("page"));
		assertEquals("平台公告23", ((MessageItem) adapter.getItem(22)).title);
		clickFooter(adapter, list);
		// Page 3 turns hasMore off.
		waitFor(() -> !adapter.hasMore);
		assertEquals("3", server.last("/action/user/findNoticeList").get("page"));

		list.performItemClick(null, 2, 2);
		assertTrue(((MessageItem) adapter.getItem(2)).readed);
		// The click appends id 3 after the 11 already stored.
		assertEquals("11,3,", DeviceUtils.readReadedMsg("u1", app).toString());
		Intent detail = started(WMPushMsgActivity.class);
		// The detail screen receives the notice id, which is 3 for position 2.
		assertEquals(3, detail.getIntExtra("id", -1));
		// The item count stays at 24 after the last page and the click.
		assertEquals(24, adapter.getCount());
	}

	/** The notice fetched by id, its styling kept; its link opens the web tab on that page. */
	@Test
	public void noticeDetailOpensItsLinkInTheWebTab() throws Exception {
		login("u1");
		WMPushMsgActivity notice = Robolectric.buildActivity(WMPushMsgActivity.class,
				new Intent(app, WMPushMsgActivity.class).putExtra("mode", 1).putExtra("id", 5)).setup().get();
		waitFor(() -> "平台公告5".equals(text(notice, "wm_top_title")));
		TextView content = view(notice, "note_content");
		Spanned text = (Spanned) content.getText();
		// The first three characters keep a bold span.
		assertEquals(Typeface.BOLD, text.getSpans(0, 3, StyleSpan.class)[0].getStyle());
		// No plain URLSpan remains; the link is a UrlClickableSpan, which opens the center
		// instead.
		assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
		text.getSpans(0, text.length(), UrlClickableSpan.class)[0].onClick(content);
		Intent link = next();
		// Tab 3 is the web tab, and urlnoti carries the page to load.
		assertEquals(3, link.getIntExtra("showTabId", -1));
		assertEquals(server.url() + "/news/5", link.getStringExtra("urlnoti"));

		// The link intent goes to the center unchanged, and the center loads that URL in its web
		// view.
		View web = fragment(main(true, link), "web").getView();
		assertEquals(server.url() + "/news/5", shadowOf((WebView) view(web, "wm_webview")).getLastLoadedUrl());

		view(notice, "wm_tv_close").performClick();
		assertTrue(notice.isFinishing());
		// The server has no notice 99, so the failure toast must appear.
		Robolectric.buildActivity(WMPushMsgActivity.class,
				new Intent(app, WMPushMsgActivity.class).putExtra("mode", 1).putExtra("id", 99)).setup();
		waitFor(() -> "获取公告失败,请检查网络连接!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
