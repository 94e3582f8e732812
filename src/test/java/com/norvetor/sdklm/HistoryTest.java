package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends CenterAppTest {

	private ListView records(String account, int mode) throws Exception {
		login(account);
		WMHistoryActivity history = Robolectric.buildActivity(WMHistoryActivity.class,
				new Intent(app, WMHistoryActivity.class).putExtra("mode", mode)).setup().get();
		return view(history, "wm_listview");
	}

	/** J22: the account's top-ups with their states; the trade number is copied. */
	@Test
	public void chargeHistoryListsTopUpsAndCopiesTradeNo() throws Exception {
		ListView list = records("u1", 0);
		waitFor(() -> list.getChildCount() == 3);
		View root = list.getRootView();
		assertEquals("共有3条记录", text(root, "wm_tv_num_charge"));
		View row = list.getChildAt(0);
		assertEquals("100麦币", text(tagged(row, "tv_charge_money")));
		assertEquals("充值成功", text(tagged(row, "tv_charge_state")));
		assertEquals("充值中", text(tagged(list.getChildAt(1), "tv_charge_state")));
		assertEquals("充值失败", text(tagged(list.getChildAt(2), "tv_charge_state")));

		row.findViewWithTag("tv_charge_copy").performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CZ2015030200001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到粘贴板上", ShadowToast.getTextOfLatestToast());
	}

	/** J23: the account's spending; an account with none shows the empty state. */
	@Test
	public void consumeHistoryListsSpendingOrTheEmptyState() throws Exception {
		ListView list = records("u1", 1);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("雷霆战机", text(tagged(list.getChildAt(0), "tv_consume_game")));
		assertEquals("XF2015030300001", text(tagged(list.getChildAt(0), "tv_consume_tradeno")));

		ListView none = records("u2", 1);
		View nullView = view(none.getRootView(), "wm_loading_null");
		waitFor(() -> nullView.getVisibility() == View.VISIBLE);
	}
}
