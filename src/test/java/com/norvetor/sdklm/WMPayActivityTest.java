/*
 * Runs the game's doPay through the SDK payment flow against the server: the wallet question
 * dialog, the pay screen with its methods and amounts, each payment plug-in and the polling of
 * order status. The @Before starts the game logged in as u1. It also wraps the SDK listener with
 * noting, so results show up in codes as "pay:<code>" while callbacks to the game land in toGame.
 * The helpers chain from buy to payScreen to choose and unionPay, each opening the screen the last
 * step started. The @After puts the plug-in answers back so one test's payment result does not
 * leak into the next.
 */
package com.norvetor.sdklm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.entity.ItemStatus;
import com.sdklm.entity.SDKInitInfo;
import com.unionpay.uppay.PayActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.GameEndpoints;
import standin.PayEndpoints;
import standin.PlatformServer;

/** Payment from the game's doPay: the pay screen, the wallet, UnionPay, Alipay, phone cards and the result polling. */
public class WMPayActivityTest extends AppTest {

	private static final String ALIPAY_UNPAID = com.alipay.sdk.app.PayTask.payResult;

	/** The game runs, the SDK is initialised, the game asked for login (the screen it opened is passed over) and u1 is logged in. */
	@Before
	public void startGameLoggedIn() throws Exception {
		game = startGame().get();
		SDKManager.getInstance().doLogin(toGame);
		started(WMLoginActivity.class);
		SDKInitInfo init = WMManager.getInstance(game).getSdkInitInfo();
		// The listener is replaced by a noting wrapper around it, which is what fills codes in
		// these tests.
		init.setSdkListener(noting(init.getSdkListener()));
		server.accounts.put("u1", new PlatformServer.Account("p1"));
		// Only the account is set; the local balance stays 0 unless a test sets MiBi.
		WMManager.getInstance(game).getCurUserInfo().setAccount("u1");
	}

	/** The plug-in stand-ins answer unpaid unless a test sets them. */
	@After
	public void resetPlugIns() {
		PayActivity.payResult = "fail";
		com.alipay.sdk.app.PayTask.payResult = ALIPAY_UNPAID;
	}

	/** The game buys for money 元: doPay, the game server's order and sdkPay, which asks about the wallet. */
	private WMDialogActivity buy(float money) throws Exception {
		// Server s1 and count 1; the JSON carries the product name that the order's subject is
		// checked against.
		SDKManager.getInstance().doPay("u1", "s1", 1, money, "{\"product_name\":\"钻石\",\"role_id\":\"r1\",\"role_name\":\"飞行员\"}");
		return open(WMDialogActivity.class);
	}

	/** The wallet is short: the dialog's top-up button opens the pay screen, shown once its methods are in. */
	private WMPayActivity payScreen(float money) throws Exception {
		view(buy(money), "wm_dialog_btn0").performClick();
		final WMPayActivity pay = open(WMPayActivity.class);
		// The methods arrive from the server asynchronously, so the screen is returned only once
		// the adapter is filled.
		waitFor(() -> pay.payMethodAdapter.getCount() > 0);
		return pay;
	}

	/** A click on the grid's method of this pay type. */
	private static void choose(WMPayActivity pay, int payType) {
		for (int i = 0; i < pay.payMethodAdapter.getCount(); i++) {
			// Clicks every method of that type: a grid holding the type twice gets two clicks, and
			// one without it gets none.
			if (((ItemStatus) pay.payMethodAdapter.getItem(i)).getPayType() == payType) {
				((GridView) view(pay, "wm_gridView")).performItemClick(null, i, i);
			}
		}
	}

	/** UnionPay chosen and paid: the order, the plug-in (stand-in) and its answer back to the pay screen. */
	static void unionPay(WMPayActivity pay) throws Exception {
		choose(pay, 1);
		view(pay, "wm_btn_pay").performClick();
		// The pay screen starts the plug-in for a result; the test builds the plug-in from that
		// intent and feeds its result code and data back by hand.
		Intent plugIn = started(PayActivity.class);
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, plugIn).setup().get();
		shadowOf(pay).receiveResult(plugIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** doPay's order on the game server (cid from the manifest) and its fen handed to sdkPay, the wallet 0 short of 10, the top-up question, the pay screen with balance, notice and methods. */
	@Test
	public void payEntryShowsWalletNoticeAndMethods() throws Exception {
		WMDialogActivity ask = buy(10);
		// Mode 0 is the short-wallet question; mode 1, in walletPaysTheGameOrder, is the dialog
		// that pays from the wallet.
		assertEquals(0, ask.mode);
		assertTrue(text(ask, "wm_dialog_content").contains("0麦币，不足以支付本次交易"));
		view(ask, "wm_dialog_btn0").performClick();
		assertTrue(ask.isFinishing());
		final WMPayActivity pay = open(WMPayActivity.class);
		waitFor(() -> pay.payMethodAdapter.getCount() > 0);

		// The game server's order is found through the callback info the pay screen carries.
		Map<String, String> order = GameEndpoints.order(server, pay.paymentInfo.getCallBackInfo());
		assertEquals("u1", order.get("acc"));
		assertEquals("s1", order.get("serid"));
		assertEquals("9900001", order.get("cid"));
		assertEquals("钻石", order.get("subject"));
		// Money is held in fen: 10 yuan becomes 1000.
		assertEquals(1000, pay.paymentInfo.getMoney());
		assertEquals("u1", server.last("/action/user/findPayMethodsNew").get("user_name"));
		assertEquals("充值10钻石", text(pay, "wm_tv_game_order"));
		assertEquals("0麦币", text(pay, "wm_tv_had_money"));
		assertEquals("10麦币", text(pay, "wm_tv_need_money"));
		// The amount field defaults to the shortfall, 10 minus 0.
		assertEquals("10", text(pay, "wm_ed_money"));
		assertEquals("充值比例：1元=1麦币", text(pay, "wm_tv_notice"));
		assertEquals(View.VISIBLE, view(pay, "wm_tv_notice").getVisibility());
		assertEquals(5, pay.payMethodAdapter.getCount());
		// Pay type 2 is preselected, which is why alipayUnpaidThenPaid pays without choosing a
		// method.
		assertEquals(2, pay.selectedPayType);

		// an empty amount is refused before any order is made
		type(pay, "wm_ed_money", "");
		view(pay, "wm_btn_pay").performClick();
		assertEquals("请填写或者选择您需要充值的金额!", ShadowToast.getTextOfLatestToast());
		// The missing Alipay cipher request shows the empty amount was caught locally.
		assertNull(server.last("/action/user/getWamaiAlipayCiphertext"));
	}

	/** The wallet (25, as login read it) covers 10: the wallet dialog, consumeVirtualCurrency, onPay(0) and the game's onPayCallback. */
	@Test
	public void walletPaysTheGameOrder() throws Exception {
		server.credit("u1", 25);
		// The local balance must be 25 too, because the dialog picks its mode from the local
		// value, as walletRefusedWhenSpentMeanwhile shows with a server holding less.
		WMManager.getInstance(game).getCurUserInfo().setMiBi(25);
		final WMDialogActivity dialog = buy(10);
		assertEquals(1, dialog.mode);
		assertTrue(text(dialog, "wm_dialog_content").contains("25麦币"));

		view(dialog, "wm_dialog_btn0").performClick();
		waitFor(() -> dialog.isFinishing());
		Map<String, String> consume = server.last("/action/recharge/consumeVirtualCurrency");
		assertEquals("10", consume.get("money"));
		assertEquals(WMManager.getInstance(game).getSDKPaymentInfo().getCallBackInfo(), consume.get("callBackInfo"));
		assertEquals(server.url() + "/callback/cp", consume.get("backUrl"));
		// The 25 less the 10 spent leaves 15 locally.
		assertEquals(15, WMManager.getInstance(game).getCurUserInfo().getMiBi());
		// Code 0 is the success given to the SDK listener, and the game gets one pay callback.
		assertEquals("[pay:0]", codes.toString());
		assertEquals("[pay]", toGame.toString());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
	}

	/** The pay screen finds the wallet covers the price after all (topped up elsewhere): it hands over to the wallet dialog. */
	@Test
	public void payScreenHandsOverWhenWalletCovers() throws Exception {
		WMDialogActivity ask = buy(10);
		// The server is credited after the question while the local value stays 0, so only the pay
		// screen's own balance request sees the 25.
		server.credit("u1", 25);
		view(ask, "wm_dialog_btn0").performClick();
		final WMPayActivity pay = open(WMPayActivity.class);
		waitFor(() -> pay.isFinishing());
		assertEquals(1, started(WMDialogActivity.class).getIntExtra("mode", -1));
		// The pay screen also copies the server's balance to the local user before handing over.
		assertEquals(25, WMManager.getInstance(game).getCurUserInfo().getMiBi());
	}

	/** The game's buyer declines the wallet question: onPay(949) and no pay screen. */
	@Test
	public void walletQuestionCancelled() throws Exception {
		WMDialogActivity ask = buy(10);
		view(ask, "wm_dialog_btn1").performClick();
		assertTrue(ask.isFinishing());
		assertEquals("[pay:949]", codes.toString());
		// Nothing is started after the question is declined.
		assertNull(next());
	}

	/** Error path: the server refuses when the wallet was spent meanwhile: onPay(950), the game hears nothing paid. */
	@Test
	public void walletRefusedWhenSpentMeanwhile() throws Exception {
		server.credit("u1", 5);
		// A local 25 lets the wallet dialog open, but the server holds only 5, so it refuses the
		// 10.
		WMManager.getInstance(game).getCurUserInfo().setMiBi(25);
		final WMDialogActivity dialog = buy(10);
		view(dialog, "wm_dialog_btn0").performClick();
		waitFor(() -> dialog.isFinishing());
		assertEquals("[pay:950]", codes.toString());
		assertTrue(toGame.isEmpty());

		// a reply that can't be read closes the dialog with onPay(985)
		server.route("/action/recharge/consumeVirtualCurrency", (p, s) -> "{\"status\":1}");
		final WMDialogActivity again = buy(10);
		view(again, "wm_dialog_btn0").performClick();
		waitFor(() -> again.isFinishing());
		assertEquals("[pay:950, pay:985]", codes.toString());
		assertTrue(toGame.isEmpty());
	}

	/** Error path: no network: the pay screen says so and its request dialog, which can't be cancelled, goes away. */
	@Test
	public void payScreenWithoutNetwork() throws Exception {
		WMDialogActivity ask = buy(10);
		// Clearing the network after the question but before the pay screen opens makes the
		// screen's first request fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(ask, "wm_dialog_btn0").performClick();
		open(WMPayActivity.class);
		waitFor(() -> "获取数据失败!请检查网络连接!".equals(ShadowToast.getTextOfLatestToast()));
		// Every dialog shown during the test, the request dialog among them, must be closed.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}

	/** UnionPay: acpClientBuyGoods, the plug-in, which answers unpaid: onPay(991), no notify; then cancelled: onPay(990). */
	@Test
	public void unionPayUnpaidOrCancelled() throws Exception {
		WMPayActivity pay = payScreen(10);
		unionPay(pay);
		Map<String, String> buy = server.last("/action/user/acpClientBuyGoods");
		// The amount is sent in yuan as a float string.
		assertEquals("10.0", buy.get("money"));
		assertEquals("101", buy.get("game_id"));
		// UnionPay order ids start with U, while the Alipay ones start with the account name.
		assertTrue(pay.orderId.startsWith("U"));
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("[pay:991]", codes.toString());

		// The plug-in's answer is static, so setting it here changes the next unionPay, and @After
		// resets it.
		PayActivity.payResult = "cancel";
		unionPay(pay);
		assertEquals("用户取消了支付!", ShadowToast.getTextOfLatestToast());
		assertEquals("[pay:991, pay:990]", codes.toString());
		// Neither an unpaid nor a cancelled answer sends a notify request.
		assertNull(server.last("/action/user/acpSdkNotiOrder"));
	}

	/** Alipay: the order string (raw, quotes as commas) signed by the server, the plug-in answers unpaid: onPay(992); a paid (9000) retry is polled (mode 1) until the payment is in. */
	@Test
	public void alipayUnpaidThenPaid() throws Exception {
		final WMPayActivity pay = payScreen(10);
		view(pay, "wm_btn_pay").performClick();
		waitFor(() -> !codes.isEmpty());
		Map<String, String> sent = server.last("/action/user/getWamaiAlipayCiphertext");
		// In the order string commas stand where quotes would be, so each value is checked with a
		// comma on both sides.
		assertEquals("," + pay.orderId + ",", sent.get("out_trade_no"));
		// The Alipay order id is the account followed by 13 digits.
		assertTrue(pay.orderId.matches("u1[0-9]{13}"));
		assertEquals(",商品名称,", sent.get("subject"));
		assertEquals(",10.0,", sent.get("total_fee"));
		assertTrue(sent.get("notify_url").startsWith("," + server.url() + "/callback/3/YOUR_APP_ID_u1_101_"));
		assertTrue(sent.get("notify_url").endsWith("_0_10,"));
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("[pay:992]", codes.toString());

		// Status 9000 makes the screen treat the payment as done and start polling in mode 1.
		com.alipay.sdk.app.PayTask.payResult = "resultStatus={9000};memo={};result={}";
		view(pay, "wm_btn_pay").performClick();
		waitFor(() -> server.last("/action/user/findOrderStatus") != null);
		assertEquals(pay.orderId, server.last("/action/user/findOrderStatus").get("order_id"));
		assertEquals("1", server.last("/action/user/findOrderStatus").get("mode"));
		// Marking the order paid on the server ends the polling; with the wallet now covering the
		// price the screen hands over to the wallet dialog.
		PayEndpoints.pay(server, pay.orderId);
		waitFor(() -> pay.isFinishing());
		assertEquals(1, started(WMDialogActivity.class).getIntExtra("mode", -1));
		// The paid retry adds no code; only the earlier 992 remains.
		assertEquals("[pay:992]", codes.toString());
	}

	/** A telecom card: the face values it takes, none kept from another card, a bad card number, an order the gateway refuses (993), then cipher, gateway, sign check and polling (mode 2; the rest as unionPaySuccessPolledUntilPaid). */
	@Test
	public void phoneCardSubmittedAndPolled() throws Exception {
		final WMPayActivity pay = payScreen(10);
		View cards = view(pay, "wm_pay_action1");
		// the face values each card refuses: mobile 200; telecom 10, 200, 300, 500; unicom 10
		List<String> refused = Arrays.asList("3:200", "4:10", "4:200", "4:300", "4:500", "5:10");
		for (int type = 3; type <= 5; type++) {
			choose(pay, type);
			assertEquals(View.VISIBLE, cards.getVisibility());
			for (int face : new int[] { 10, 20, 30, 50, 100, 200, 300, 500 }) {
				// The assert message names the card type and face value; a face is clickable
				// exactly when it is not in the refused list.
				assertEquals(type + ":" + face, !refused.contains(type + ":" + face), cards.findViewWithTag("ll" + face).isClickable());
			}
		}
		// a face value picked for another card is not kept: 500 on a mobile card, then telecom, which refuses 500
		choose(pay, 3);
		// 500 is picked on the mobile card; switching to telecom, which refuses 500, drops that
		// choice, so the pay click asks for a face value.
		cards.findViewWithTag("ll500").performClick();
		choose(pay, 4);
		type(pay, "wm_pcard_pwd_ed", "9876543210123");
		type(pay, "wm_pcard_serialnumber_ed", "123456789012345");
		view(pay, "wm_btn_pay").performClick();
		assertEquals("请先选择充值卡面额，再执行支付功能!", ShadowToast.getTextOfLatestToast());
		cards.findViewWithTag("ll50").performClick();

		// a bad card number is refused before any order is made
		type(pay, "wm_pcard_serialnumber_ed", "123");
		view(pay, "wm_btn_pay").performClick();
		assertEquals("充值卡序列号不正确，请重新输入!", ShadowToast.getTextOfLatestToast());
		// The missing cipher request shows the bad number was caught locally.
		assertNull(server.last("/action/user/getWaMaiYeepayCiphertext"));

		// the face value changes while the order is out: the thread sends 20, the hmac was signed for 50, the gateway answers -1
		type(pay, "wm_pcard_serialnumber_ed", "123456789012345");
		view(pay, "wm_btn_pay").performClick();
		// Picking 20 right after the pay click changes the value the order thread reads.
		cards.findViewWithTag("ll20").performClick();
		waitFor(() -> !codes.isEmpty());
		assertEquals("[pay:993]", codes.toString());
		assertEquals("订单提交失败!", ShadowToast.getTextOfLatestToast());
		// The gateway got 20 while the signature was made for 50, so it answered -1 and no sign
		// check followed.
		assertEquals("20", server.last("/card/pay").get("pa7_cardAmt"));
		assertNull(server.last("/action/user/getWaMaiYeepaySign"));
		// The progress dialog is closed on the failure.
		assertFalse(pay.progressDialog.isShowing());

		// codes is cleared so the later isEmpty check covers only this second attempt.
		codes.clear();
		cards.findViewWithTag("ll50").performClick();
		view(pay, "wm_btn_pay").performClick();
		waitFor(() -> server.last("/action/user/findOrderStatus") != null);
		Map<String, String> cipher = server.last("/action/user/getWaMaiYeepayCiphertext");
		// The cipher fields carry commas on both sides, like the Alipay string.
		assertEquals(",TELECOM,", cipher.get("pd_FrpId"));
		assertEquals(",50,", cipher.get("pa7_cardAmt"));
		Map<String, String> gateway = server.last("/card/pay");
		assertEquals("游戏类型", gateway.get("p6_Pcat"));
		assertEquals("123456789012345", gateway.get("pa8_cardNo"));
		assertEquals("提交成功", server.last("/action/user/getWaMaiYeepaySign").get("getRq_ReturnMsg"));
		// Card orders are polled in mode 2.
		assertEquals("2", server.last("/action/user/findOrderStatus").get("mode"));
		assertTrue(codes.isEmpty());
		// the polling ends here, not in a later test
		PayEndpoints.pay(server, pay.orderId);
		waitFor(() -> pay.isFinishing());
	}

	/** UnionPay says success: notify, then the order is polled until the outside payment makes it paid; a top-up short of the price leaves the screen with the new balance and its five methods, one that covers it opens the wallet dialog with the balance. */
	@Test
	public void unionPaySuccessPolledUntilPaid() throws Exception {
		PayActivity.payResult = "success";
		final WMPayActivity pay = payScreen(10);
		// A top-up of 4 is short of the 10 price.
		type(pay, "wm_ed_money", "4");
		unionPay(pay);
		waitFor(() -> server.last("/action/user/findOrderStatus") != null);
		PayEndpoints.pay(server, pay.orderId);
		waitFor(() -> "4麦币".equals(text(pay, "wm_tv_had_money")));
		assertFalse(pay.isFinishing());
		// Once the 4 arrives the shortfall is 10 minus 4, and that also becomes the new amount.
		assertEquals("6麦币", text(pay, "wm_tv_need_money"));
		assertEquals("6", text(pay, "wm_ed_money"));
		assertEquals(5, pay.payMethodAdapter.getCount());
		int selected = 0;
		for (int i = 0; i < 5; i++) {
			ItemStatus item = (ItemStatus) pay.payMethodAdapter.getItem(i);
			selected += item.isEnabled() ? 1 : 0;
			// Only the selected method stays enabled.
			assertEquals(item.isEnabled(), item.getPayType() == pay.selectedPayType);
		}
		assertEquals(1, selected);

		// received is cleared so the next findOrderStatus wait sees only the second payment's
		// poll.
		server.received.clear();
		unionPay(pay);
		waitFor(() -> server.last("/action/user/findOrderStatus") != null);
		assertEquals(pay.orderId, server.last("/action/user/acpSdkNotiOrder").get("order_id"));
		assertEquals("1", server.last("/action/user/findOrderStatus").get("mode"));
		// The query dialog stays up while the order is polled.
		assertTrue(pay.queryDialog.isShowing());
		assertFalse(pay.isFinishing());

		PayEndpoints.pay(server, pay.orderId);
		waitFor(() -> pay.isFinishing());
		assertFalse(pay.queryDialog.isShowing());
		WMDialogActivity wallet = open(WMDialogActivity.class);
		assertEquals(1, wallet.mode);
		// The earlier 4 plus the 6 just paid makes 10, which covers the price, so the wallet
		// dialog opens in mode 1.
		assertTrue(text(wallet, "wm_dialog_content").contains("余额为10麦币"));
		// No code reaches the listener yet, since the game's order is still to be paid through the
		// wallet.
		assertTrue(codes.isEmpty());
	}
}
