/*
 * Tests the user center's history screens: top-ups and wallet purchases made through the SDK are
 * listed with their amounts, states and order ids. history clicks an entry on the user tab and
 * returns the list on the history screen it opens. topUp pays on the center's pay screen through
 * the plug-in and returns the order id, and buy pays a game order from the wallet dialog.
 * resetPlugIn puts the plug-in's static result back to fail after every test.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenlaria.quicksdk.SDKManager;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.PayEndpoints;

public class HistoryTest extends CenterAppTest {

	@After
	public void resetPlugIn() {
		PayActivity.payResult = "fail";
	}

	/** The history screen that this entry of the user center opens: its list. */
	private static ListView history(View user, String entry) throws Exception {
		tagged(user, entry).performClick();
		return view(open(WMHistoryActivity.class), "wm_listview");
	}

	/** A top-up on the user center's pay screen by UnionPay, which the plug-in says succeeded: its order id. */
	private static String topUp(View user, String money) throws Exception {
		tagged(user, "wm_charge_tv").performClick();
		WMPayActivity pay = open(WMPayActivity.class);
		waitFor(() -> pay.payMethodAdapter.getCount() > 0);
		type(pay, "wm_ed_money", money);
		WMPayActivityTest.unionPay(pay);
		return pay.orderId;
	}

	/** A purchase in the game, paid from the wallet. */
	private static void buy(float money) throws Exception {
		SDKManager.getInstance().doPay("pilot01", "s1", 1, money, "{\"product_name\":\"钻石\"}");
		WMDialogActivity wallet = open(WMDialogActivity.class);
		// The first dialog button pays from the wallet, and the activity finishing marks the
		// purchase as done.
		view(wallet, "wm_dialog_btn0").performClick();
		waitFor(() -> wallet.isFinishing());
	}

	/**
	 * A new account has no records; two top-ups (the outside payment of the first goes through) and
	 * two purchases from the wallet are listed; the trade number is copied.
	 */
	@Test
	public void historyListsTheTopUpsAndPurchasesOfTheAccount() throws Exception {
		startGame();
		SDKManager.getInstance().doLogin(toGame);
		logIn("pilot01", "secret1");
		View user = fragment(main(true, new Intent()), "user").getView();
		// The empty-list view sits outside the list, so getRootView is needed to reach it.
		View empty = view(history(user, "wm_rl_charge_record").getRootView(), "wm_loading_null");
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		// The plug-in now reports success for both top-ups, but only the first is then confirmed
		// on the server.
		PayActivity.payResult = "success";
		String paid = topUp(user, "30");
		// PayEndpoints.pay marks the first order as paid on the server, crediting 30; the second
		// order stays pending.
		PayEndpoints.pay(server, paid);
		String pending = topUp(user, "50");
		// Resuming refreshes the balance, which must reach 30 before purchases of 10 and 5 can
		// succeed.
		controller.pause().resume();
		waitFor(() -> WMManager.getInstance(app).getCurUserInfo().getMiBi() == 30);
		buy(10);
		buy(5);

		ListView charges = history(user, "wm_rl_charge_record");
		waitFor(() -> charges.getChildCount() == 2);
		assertEquals("共有2条记录", text(charges.getRootView(), "wm_tv_num_charge"));
		// Row 0 is the paid top-up of 30, and row 1 is the pending top-up of 50.
		View row = charges.getChildAt(0);
		assertEquals("30麦币", text(tagged(row, "tv_charge_money")));
		assertEquals("银联", text(tagged(row, "tv_charge_type")));
		assertEquals("充值成功", text(tagged(row, "tv_charge_state")));
		assertEquals(pending, text(tagged(charges.getChildAt(1), "tv_charge_tradeno")));
		assertEquals("充值中", text(tagged(charges.getChildAt(1), "tv_charge_state")));
		// The copy button puts this row's order id on the clipboard.
		row.findViewWithTag("tv_charge_copy").performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(paid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到粘贴板上", ShadowToast.getTextOfLatestToast());

		ListView consumes = history(user, "wm_rl_consume_record");
		waitFor(() -> consumes.getChildCount() == 2);
		assertEquals("10麦币", text(tagged(consumes.getChildAt(0), "tv_consume_maibi")));
		// The consume list shows 商品名称, not the product name sent with the purchase.
		assertEquals("商品名称", text(tagged(consumes.getChildAt(0), "tv_consume_game")));
		// The second row is the purchase of 5, the latest consume request, so its trade number is
		// that request's cpOrderId.
		assertEquals(server.last("/action/recharge/consumeVirtualCurrency").get("cpOrderId"),
				text(tagged(consumes.getChildAt(1), "tv_consume_tradeno")));
	}
}
