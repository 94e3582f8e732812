/*
 * Runs the payment screen where a logged-in user picks a payment method and amount, then starts a
 * bank-card, Alipay or prepaid-card payment and reports the outcome through an OnSDKListener.
 * onCreate binds the views and sends a user-info request; callback(10) fills the balance, the
 * notice and the list of open payment methods, and selects the first method through showPayMode.
 * The pay button reads the amount and calls startPayment, which builds a request string for the
 * chosen method and passes it to a PayTask. PayTask, the handlers and the worker threads come back
 * into the public final methods: startAlipay, startUnionPay, requestPayment, verifyOrderSign and
 * waitForPayResult. These methods share the fields orderId, amount, fromMode, selectedDenom and
 * the two dialogs.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdklm.entity.SDKPaymentInfo;
import com.sdklm.listener.OnSDKListener;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.norvetor.sdklm.task.PayTask;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.pay.yeepay.config.PayConstants;
import com.norvetor.sdklm.entity.ItemStatus;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.utils.WMStatusCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the quick-amount buttons and the card-denomination tiles, and
 * as the OnCallBackListener that ServerRequestTask calls back with tags 10 and 9.
 */
public class WMPayActivity extends Activity implements View.OnClickListener,
		OnCallBackListener {

	// 支付方式显示布局
	private GridView payGrid;

	// 定义控件
	private LinearLayout quickAmountLayout;

	/**
	 * Shown only for pay types 3, 4 and 5, which are the prepaid-card channels; it holds the eight
	 * denomination tiles and their price labels, all found by tag.
	 */
	private LinearLayout cardDenomLayout;

	/**
	 * The clickable tiles tagged "ll10" to "ll500"; onClick maps each tag suffix to selectedDenom.
	 */
	private LinearLayout denom10Layout;
	private LinearLayout denom20Layout;
	private LinearLayout denom30Layout;
	private LinearLayout denom50Layout;
	private LinearLayout denom100Layout;
	private LinearLayout denom200Layout;
	private LinearLayout denom300Layout;
	private LinearLayout denom500Layout;

	/**
	 * The price labels tagged "rmb10" to "rmb500"; showPayMode strikes them through and colours
	 * them red when a card channel does not accept that denomination.
	 */
	private TextView price10Text;
	private TextView price20Text;
	private TextView price30Text;
	private TextView price50Text;
	private TextView price100Text;
	private TextView price200Text;
	private TextView price300Text;
	private TextView price500Text;

	/**
	 * Holds the amount the user will pay. The quick-amount buttons, onCreate and callback(10)
	 * write to it, and payClickListener parses it as a float.
	 */
	EditText moneyEdit;

	private EditText cardSerialEdit;

	private EditText cardPwdEdit;

	// 布局
	private LinearLayout needMoneyLayout;

	private LinearLayout orderTitleLayout;

	private TextView titleText;

	private TextView closeText;

	// 控件
	private TextView noticeText;

	private TextView gameOrderText;

	private TextView payWhereText;

	private TextView payAccountText;

	private TextView needMoneyText;

	private TextView hadMoneyText;

	private TextView qqText;

	private TextView servicePhoneText;

	private TextView serviceTimeText;

	private Button payButton;

	/**
	 * 数据
	 */

	// 是否显示公告
	private boolean noticeEnabled = false;

	// 公告内容
	private String noticeContent;

	// 客服QQ
	private String qqNumbers;

	// 联系手机
	private String contactPhone;

	// 服务时间
	private String serviceTime;

	// 支付进度对话框
	LoadingDialog progressDialog;

	// 查询支付结果的对话框
	LoadingDialog queryDialog;

	// 支付方式集合
	PayMethodAdapter payMethodAdapter;

	// 支付方式
	List payMethods = new ArrayList();

	// 计时器
	private java.util.Timer pollTimer;

	// 计时任务
	private TimerTask pollTask;

	// 选择的支付方式
	int selectedPayType;

	// 选中的充值卡面额
	float selectedDenom = 0;

	// 用户信息
	UserInfo userInfo;

	// SDKPaymentInfo
	SDKPaymentInfo paymentInfo;

	// 订单号
	String orderId;

	// 下单时间
	long orderTime;

	// 充值金额
	float amount;

	// 查询支付结果尝试次数
	int queryRetries;

	// 查询支付结果的方式
	int queryMode;

	// 入口方式，0 游戏支付，1 普通充值
	int fromMode;

	// 充值卡渠道
	String cardChannel = null;

	// 支付监听器
	private OnSDKListener sdkListener;

	// 服务器请求任务
	private ServerRequestTask contactInfoTask;

	/**
	 * All three handlers are built with this activity, so whatever they run acts on the same
	 * instance fields as the methods below.
	 */
	Handler resultHandler = new ResultHandler(this);

	Handler queryHandler = new QueryHandler(this);

	Handler callbackHandler = new CallbackHandler(this);

	/**
	 * Maps a card denomination to the text sent as the card amount; only the eight tile values
	 * match, and any other value falls to "50", e.g. 25f gives "50". Exact float comparison works
	 * here because selectedDenom is only ever set to these whole numbers or to 0.
	 */
	static String formatAmount(float amount) {
		String result = null;
		if (amount == 10) {
			result = "10";
		} else if (amount == 20) {
			result = "20";
		} else if (amount == 30) {
			result = "30";
		} else if (amount == 50) {
			result = "50";
		} else if (amount == 100) {
			result = "100";
		} else if (amount == 200) {
			result = "200";
		} else if (amount == 300) {
			result = "300";
		} else if (amount == 500) {
			result = "500";
		} else {
			result = "50";
		}
		return result;
	}

	/**
	 * Captured by payByCard on each attempt and placed into the card request string; they keep the
	 * values of the last attempt.
	 */
	String cardSerialText = null;
	String cardPasswordText = null;
	String cardAmountText = null;

	// 充值卡充值
	final void payByCard(float amount, int mode) {
		// 获取订单号
		progressDialog = new LoadingDialog(WMPayActivity.this, 0, null);
		// The dialog is created before validation, so it exists even when a check below returns
		// early; requestPayment later shows this same instance, so it relies on payByCard having
		// run first.
		progressDialog.setCancelable(false);
		this.amount = amount;

		// Pay types 3, 4 and 5 become the channel codes sent as pd_FrpId; any other mode leaves
		// cardChannel at its previous value.
		if (mode == 3) {
			cardChannel = "SZX";
		} else if (mode == 4) {
			cardChannel = "TELECOM";
		} else if (mode == 5) {
			cardChannel = "UNICOM";
		}

		// The serial and the password must each pass DeviceUtils.isValidNumber after trimming, and
		// both fields are capped at 20 characters by the filters set in onCreate.
		cardSerialText = cardSerialEdit.getText().toString();

		boolean isNumeric = DeviceUtils.isValidNumber(cardSerialText.trim());
		if (!isNumeric) {
			DeviceUtils.showToast(WMPayActivity.this, "充值卡序列号不正确，请重新输入!");
			return;
		}

		cardPasswordText = cardPwdEdit.getText().toString();
		isNumeric = DeviceUtils.isValidNumber(cardPasswordText.trim());
		if (!isNumeric) {
			DeviceUtils.showToast(WMPayActivity.this, "充值卡密码不正确，请重新输入!");
			return;
		}

		// 0 means that no tile is selected; showPayMode resets it to 0 each time a card channel is
		// shown, so the user has to pick again after switching channels.
		if (selectedDenom == 0) {
			DeviceUtils.showToast(WMPayActivity.this, "请先选择充值卡面额，再执行支付功能!");
			return;
		}

		// The amount the user typed (this.amount) and the chosen card denomination are sent
		// separately: p3_Amt carries the typed amount and pa7_cardAmt carries the tile value.
		cardAmountText = formatAmount(selectedDenom);
		WMLogger.d("面额：" + cardAmountText);

		// 生成订单号
		String orderId = null;
		// The order id is the account name followed by the current epoch millis, e.g. account "u1"
		// at millis 123456 gives "u1123456"; an empty account leaves it null and the next check
		// ends the attempt.
		String userId = userInfo.getAccount();
		if (!TextUtils.isEmpty(userId)) {
			orderId = userId + Calendar.getInstance().getTimeInMillis();
		}
		this.orderId = orderId;

		if (TextUtils.isEmpty(orderId)) {
			DeviceUtils.showToast(WMPayActivity.this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_tradeNo_null);
			return;
		}

		// String.valueOf on a float always adds a decimal part, e.g. 50f becomes "50.0".
		String price = String.valueOf(this.amount);
		String pdtname = paymentInfo.getProductName();
		WMLogger.d("price:" + price);
		String uid = userInfo.getAccount();
		if (TextUtils.isEmpty(uid)) {
			DeviceUtils.showToast(WMPayActivity.this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_account_null);
			return;
		}

		String appId = DeviceUtils.getAppId(this);
		if (TextUtils.isEmpty(appId)) {
			DeviceUtils.showToast(WMPayActivity.this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_appid_null);
			return;
		}

		String imei = DeviceUtils.getImei(this);
		String gameId = paymentInfo.getExtStr();

		// The order time is sent as pz1_userRegTime and is taken separately from the millis used
		// inside the order id, so the two values can differ.
		this.orderTime = Calendar.getInstance().getTimeInMillis();

		String extJson = WMManager.getInstance(this).getSdkInitInfo()
				.getExtStr();

		// getMoney is integer-divided by 100, which drops any remainder, e.g. 1050 gives "10".
		String momey = paymentInfo.getMoney() / 100 + "";

		// The callback path is built from seven underscore-joined parts,
		// appId_uid_gameId_imei_extJson_fromMode_money, and appended to the base URL as a single
		// path segment; the Alipay branch of startPayment builds the same layout.
		StringBuffer sb = new StringBuffer().append(appId).append("_")
				.append(uid).append("_").append(gameId).append("_")
				.append(imei).append("_").append(extJson).append("_")
				.append(fromMode).append("_").append(momey);

		String baseUrl = WMManager.getInstance(this).getWMYeeUrlCallBack();

		if (TextUtils.isEmpty(baseUrl)) {
			DeviceUtils.showToast(WMPayActivity.this, "支付失败,请重新登录!");
			notifyPayResult(WMStatusCode.fail_urlcallback_null);
			return;
		}
		String newbaseUrl = baseUrl + "/" + sb.toString();

		// Each value is wrapped in double quotes first, and then replaceAll turns every quote into
		// a comma, e.g. p0_Cmd="X"&p1_MerId="Y" becomes p0_Cmd=,X,&p1_MerId=,Y,.
		String completeUrl = "p0_Cmd=\"" + PayConstants.cmd + "\""
				+ "&p1_MerId=\"" + PayConstants.merchantId + "\"" + "&p2_Order=\""
				+ orderId + "\"" + "&p3_Amt=\"" + price + "\""
				+ "&p4_verifyAmt=\"true\"" + "&p5_Pid=\"" + pdtname + "\""
				+ "&p6_Pcat=\"游戏类型\"" + "&p7_Pdesc=\"游戏描述\"" + "&p8_Url=\""
				+ newbaseUrl + "\"" + "&pa_MP=\"feedback\"" + "&pa7_cardAmt=\""
				+ cardAmountText + "\"&pa8_cardNo=\"" + cardSerialText
				+ "\"&pa9_cardPwd=\"" + cardPasswordText + "\"" + "&pd_FrpId=\""
				+ cardChannel + "\"" + "&pr_NeedResponse=\"1\""
				+ "&pz_userId=\"" + uid + "\"&pz1_userRegTime=\"" + orderTime
				+ "\"";

		// The replacement covers the whole string, so a double quote inside the product name, the
		// card fields or the callback URL also becomes a comma.
		completeUrl = completeUrl.replaceAll("\"", ",");

		// PayTask mode 1 is the prepaid-card request; the Alipay branch uses mode 0, UnionPay uses
		// 3, and onActivityResult uses 4.
		new PayTask(WMPayActivity.this, completeUrl, 1)
				.execute();
	}

	// 按支付方式发起支付：1 银联，2 支付宝，3/4/5 充值卡
	static void startPayment(WMPayActivity activity, int payType, float money) {
		// orderInfo stays null unless every Alipay step succeeds; the check after the Alipay block
		// then reports fail_orderinfo_null.
		String orderInfo = null;
		// The amount check comes before any method branch, so prepaid cards also need a positive
		// typed amount even though the card denomination is chosen separately.
		if (money <= 0) {
			DeviceUtils.showToast(activity, "请填写或者选择您需要充值的金额!");
		} else if (payType == 2) {
			try {
				// Alipay order info is built as key="value" pairs joined by &; the partner id is
				// filled in first and the order id is appended only when one can be made.
				StringBuilder sb = new StringBuilder().append("partner=\"")
						.append("YOUR_ALIPAY_PARTNER_ID")
						.append("\"&out_trade_no=\"");

				// 生成订单号
				String userId = activity.userInfo.getAccount();
				// The order id is made the same way as in payByCard (account plus epoch millis)
				// and stored on the activity, where later callbacks can read it.
				String orderId;
				if (TextUtils.isEmpty(userId)) {
					orderId = null;
				} else {
					orderId = userId + Calendar.getInstance().getTimeInMillis();
					WMLogger.d("OutTradeNo: " + orderId);
				}
				activity.orderId = orderId;

				// When there is no order id, sb is never finished and orderInfo stays null.
				if (!TextUtils.isEmpty(activity.orderId)) {
					sb.append(activity.orderId).append("\"&subject=\"")
							.append(activity.paymentInfo.getProductName())
							.append("\"&total_fee=\"").append(money)
							.append("\"&notify_url=\"");

					// 回调地址
					String uid = activity.userInfo.getAccount();
					String notifyUrl;
					if (TextUtils.isEmpty(uid)) {
						notifyUrl = null;
					} else {
						String appId = DeviceUtils.getAppId(activity);
						if (TextUtils.isEmpty(appId)) {
							notifyUrl = null;
						} else {
							String imei = DeviceUtils.getImei(activity);
							String gameId = activity.paymentInfo.getExtStr();
							String extJson = WMManager.getInstance(activity)
									.getSdkInitInfo().getExtStr();
							String momey = String.valueOf(activity.paymentInfo
									.getMoney() / 100);
							// Same seven-part callback path as payByCard, but it uses the Alipay
							// base URL; an empty base URL already reports fail_urlcallback_null
							// here, and the check below then reports fail_orderinfo_null as well.
							StringBuffer buffer = new StringBuffer().append(appId)
									.append("_").append(uid).append("_")
									.append(gameId).append("_").append(imei)
									.append("_").append(extJson).append("_")
									.append(activity.fromMode).append("_")
									.append(momey);
							String baseUrl = WMManager.getInstance(activity)
									.getWMAliUrlCallBack();
							if (TextUtils.isEmpty(baseUrl)) {
								DeviceUtils.showToast(activity, "支付失败,请重新登录");
								activity.notifyPayResult(WMStatusCode.fail_urlcallback_null);
								notifyUrl = null;
							} else {
								notifyUrl = baseUrl + "/" + buffer.toString();
								WMLogger.d(activity.getClass(), "Ali_url:"
										+ notifyUrl);
							}
						}
					}

					// The notify URL and return URL are encoded with the single-argument
					// URLEncoder.encode, which uses the platform default charset.
					if (!TextUtils.isEmpty(notifyUrl)) {
						sb.append(URLEncoder.encode(notifyUrl))
								.append("\"&service=\"mobile.securitypay.pay")
								.append("\"&_input_charset=\"UTF-8")
								.append("\"&return_url=\"")
								.append(URLEncoder.encode("http://m.alipay.com"))
								.append("\"&payment_type=\"1")
								.append("\"&seller_id=\"")
								.append("YOUR_ALIPAY_PARTNER_ID")
								.append("\"&it_b_pay=\"1m").append("\"");
						orderInfo = sb.toString();
					}
				}

				// Any missing piece (order id, account, app id or base URL) ends here with one
				// toast and fail_orderinfo_null.
				if (TextUtils.isEmpty(orderInfo)) {
					DeviceUtils.showToast(activity, "支付失败,请重新登录");
					activity.notifyPayResult(WMStatusCode.fail_orderinfo_null);
				} else {
					// Quotes become commas as in payByCard before the string is passed to PayTask
					// mode 0, whose result comes back through startAlipay.
					String info = orderInfo.replaceAll("\"", ",");
					WMLogger.d(activity.getClass(), "OrderInfo:" + info);
					new PayTask(activity, info, 0).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				DeviceUtils.showToast(activity, "支付失败");
				activity.notifyPayResult(WMStatusCode.fail_exception);
			}
		} else if (payType == 1) {
			// The UnionPay request is a plain query string with no quoting; idx uses the current
			// millis so that each request differs. PayTask mode 3 returns the server reply to
			// startUnionPay.
			String appId = DeviceUtils.getAppId(activity);
			if (TextUtils.isEmpty(appId)) {
				DeviceUtils.showToast(activity, "支付失败,请重新登录!");
				activity.notifyPayResult(WMStatusCode.fail_appid_null);
			} else {
				String uid = activity.userInfo.getAccount();
				if (TextUtils.isEmpty(uid)) {
					DeviceUtils.showToast(activity, "支付失败,请重新登录!");
					activity.notifyPayResult(WMStatusCode.fail_account_null);
				} else {
					// money is a float here, so e.g. 10 is sent as money=10.0.
					String params = "app_id=" + appId + "&money=" + money
							+ "&user_name=" + uid + "&channel="
							+ WMManager.getInstance(activity).getSdkInitInfo()
									.getExtStr() + "&game_id="
							+ activity.paymentInfo.getExtStr() + "&idx="
							+ System.currentTimeMillis() + "&imei="
							+ DeviceUtils.getImei(activity);
					new PayTask(activity, params, 3).execute();
				}
			}
		} else if (payType == 3) {
			// The card modes all go to payByCard, which turns the pay type into the channel code.
			activity.payByCard(money, 3);
		} else if (payType == 4) {
			activity.payByCard(money, 4);
		} else if (payType == 5) {
			activity.payByCard(money, 5);
		}
	}

	/**
	 * Returns "" for null or empty input, the encoded text otherwise, and null when the charset
	 * name is not supported.
	 */
	static String urlEncode(String string, String enc) {
		String encodedStr = string;
		if (TextUtils.isEmpty(string)) {
			return "";
		}

		try {
			encodedStr = URLEncoder.encode(encodedStr, enc);
		} catch (UnsupportedEncodingException e) {
			encodedStr = null;
		}
		return encodedStr;
	}

	/**
	 * Switches the input area for a pay type: 1 and 2 use the free amount field with quick
	 * buttons, and 3 to 5 use the card-denomination tiles. Any other value changes nothing.
	 */
	private void showPayMode(int payMode) {
		if ((payMode == 1) || (payMode == 2)) {

			quickAmountLayout.setVisibility(View.VISIBLE);
			cardDenomLayout.setVisibility(View.GONE);

			if (payMode == 0) {
				// 传过来的是分,要转成元
				// 充值金额－当前用户麦币
				int curGold = paymentInfo.getMoney() / 100 - userInfo.getMiBi();

				moneyEdit.setText(curGold + "麦币");
			}
		} else if ((payMode == 3) || (payMode == 4) || (payMode == 5)) {
			quickAmountLayout.setVisibility(View.GONE);
			cardDenomLayout.setVisibility(View.VISIBLE);

			denom10Layout.setClickable(true);
			denom20Layout.setClickable(true);
			denom30Layout.setClickable(true);
			denom50Layout.setClickable(true);
			denom100Layout.setClickable(true);
			denom200Layout.setClickable(true);
			denom300Layout.setClickable(true);
			denom500Layout.setClickable(true);

			denom10Layout.setFocusable(true);
			denom20Layout.setFocusable(true);
			denom30Layout.setFocusable(true);
			denom50Layout.setFocusable(true);
			denom100Layout.setFocusable(true);
			denom200Layout.setFocusable(true);
			denom300Layout.setFocusable(true);
			denom500Layout.setFocusable(true);

			// Paint.setFlags replaces the whole flag set, so this clears any strike-through left
			// from an earlier channel.
			price10Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price20Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price30Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price50Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price100Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price200Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price300Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
			price500Text.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);

			price10Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price20Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price30Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price50Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price100Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price200Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price300Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));
			price500Text.setTextColor(getResources().getColor(
					DeviceUtils
							.getResourceId(WMPayActivity.this, "wm_black", "color")));

			// The tags "10元" to "500元" mark the selectable views inside the tiles; all are cleared
			// and selectedDenom goes back to 0, so a denomination chosen under another channel
			// cannot carry over.
			cardDenomLayout.findViewWithTag("10元").setSelected(false);
			cardDenomLayout.findViewWithTag("20元").setSelected(false);
			cardDenomLayout.findViewWithTag("30元").setSelected(false);
			cardDenomLayout.findViewWithTag("50元").setSelected(false);
			cardDenomLayout.findViewWithTag("100元").setSelected(false);
			cardDenomLayout.findViewWithTag("200元").setSelected(false);
			cardDenomLayout.findViewWithTag("300元").setSelected(false);
			cardDenomLayout.findViewWithTag("500元").setSelected(false);
			selectedDenom = 0;

			// Mode 3 blocks 200; mode 4 blocks 10, 200, 300 and 500; mode 5 blocks 10. A blocked
			// tile is neither clickable nor focusable, so onClick never receives it.
			if (payMode == 3) {

				denom200Layout.setClickable(false);
				denom200Layout.setFocusable(false);
				price200Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				price200Text.setTextColor(getResources().getColor(
						DeviceUtils.getResourceId(WMPayActivity.this,
								"wm_nopay_red", "color")));
			} else if (payMode == 4) {
				denom10Layout.setClickable(false);
				denom10Layout.setFocusable(false);
				denom200Layout.setClickable(false);
				denom200Layout.setFocusable(false);
				denom300Layout.setClickable(false);
				denom300Layout.setFocusable(false);
				denom500Layout.setClickable(false);
				denom500Layout.setFocusable(false);

				price10Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				price200Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				price300Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				price500Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				price10Text.setTextColor(getResources().getColor(
						DeviceUtils.getResourceId(WMPayActivity.this,
								"wm_nopay_red", "color")));
				price200Text.setTextColor(getResources().getColor(
						DeviceUtils.getResourceId(WMPayActivity.this,
								"wm_nopay_red", "color")));
				price300Text.setTextColor(getResources().getColor(
						DeviceUtils.getResourceId(WMPayActivity.this,
								"wm_nopay_red", "color")));
				price500Text.setTextColor(getResources().getColor(
						DeviceUtils.getResourceId(WMPayActivity.this,
								"wm_nopay_red", "color")));

			} else if (payMode == 5) {
				price10Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				denom10Layout.setClickable(false);
				denom10Layout.setFocusable(false);
				price10Text.setTextColor(getResources().getColor(
						DeviceUtils.getResourceId(WMPayActivity.this,
								"wm_nopay_red", "color")));
			}
		}
	}

	/**
	 * The listener is set only for in-game payment (fromMode 0); for wallet top-up it is null and
	 * every result code is dropped silently.
	 */
	void notifyPayResult(int status) {
		if (sdkListener != null) {
			sdkListener.onPay(status);
		}
	}

	// 获取支付结果
	private void queryPayResult(int mode) {
		// QueryThread reads queryMode and queryRetries from this instance, so both are set before
		// the thread starts.
		queryMode = mode;
		new QueryThread(this).start();
	}

	/**
	 * Reports the generic fail_pay code after a toast.
	 */
	public final void onPayError() {
		DeviceUtils.showToast(this, "支付失败");
		notifyPayResult(WMStatusCode.fail_pay);
	}

	/**
	 * The retry count is reset before the query starts, so each wait starts counting from zero;
	 * the dialog cannot be cancelled and stays up until other code dismisses it.
	 */
	public final void waitForPayResult(int mode) {
		queryRetries = 0;
		queryDialog = new LoadingDialog(WMPayActivity.this, 0, null);
		queryDialog.setCancelable(false);
		queryDialog.show();
		queryDialog.setMessage("支付结果查询中，请稍等...");
		queryPayResult(mode);
	}

	// 启动支付宝支付
	public final void startAlipay(String data) {
		// Expects a JSON object with string fields "info" and "sign"; a missing field or bad JSON
		// goes to the catch and reports fail_exception.
		try {
			JSONObject json = new JSONObject(data);
			final String info = json.getString("info");
			String sign = json.getString("sign");
			WMLogger.d(getClass(), "sign:" + sign);
			WMLogger.d(getClass(), "info:" + info);
			// Only the signature is URL-encoded; info is used as it was returned and must already
			// be in the key="value" form.
			sign = URLEncoder.encode(sign);

			final String payInfo = info + "&sign=\"" + sign
					+ "\"&sign_type=\"RSA\"";

			// AlipayThread runs on a new thread so that the payment call stays off the UI thread.
			Runnable r = new AlipayThread(this, payInfo);
			new Thread(r).start();
		} catch (Exception e) {
			e.printStackTrace();
			DeviceUtils.showToast(this, "支付失败");
			notifyPayResult(WMStatusCode.fail_exception);
		}

	}

	// 是否启动计时器
	public final void togglePolling(boolean on) {
		// false schedules one PollTask run after 2000 ms on a new Timer and disables the pay
		// button; true cancels that Timer and enables the button again. A new Timer is needed each
		// time because a cancelled Timer cannot schedule again, and calling with true before any
		// false call finds pollTimer null.
		if (!on) {
			this.pollTimer = new Timer();
			this.pollTask = new PollTask(this);
			this.pollTimer.schedule(this.pollTask, 2000L);
		} else {
			this.pollTimer.cancel();
		}
		payButton.setEnabled(on);
	}

	/**
	 * Sends the raw code 984 to the listener rather than a WMStatusCode constant.
	 */
	public final void onOrderSubmitted() {
		DeviceUtils.showToast(this, "订单已提交，请等待支付结果");
		notifyPayResult(984);
	}

	/**
	 * Expects {"status":..,"data":{"tn":..,"orderId":..}}. On success the server orderId replaces
	 * the local one, so onActivityResult later confirms the server's order.
	 */
	public final void startUnionPay(String data) {
		try {
			if (TextUtils.isEmpty(data)) {
				DeviceUtils
						.showToast(WMPayActivity.this, "获取数据失败!请检查网络连接!");
			} else {
				JSONObject json = new JSONObject(data);
				int status = json.getInt("status");

				// Every failure here only shows a toast and never calls notifyPayResult, unlike
				// the other payment paths.
				if (status == WMStatusCode.STATUS_SUCCESS) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson != null) {
						String tn = dataJson.getString("tn");

						// The last argument "00" is passed as the UnionPay mode string, and the
						// result comes back through onActivityResult.
						orderId = dataJson.getString("orderId");
						UPPayAssistEx.startPayByJAR(WMPayActivity.this,
								PayActivity.class, null, null, tn, "00");
					} else {
						DeviceUtils.showToast(WMPayActivity.this,
								"获取订单失败!请检查网络连接!");
					}
				} else {
					DeviceUtils.showToast(WMPayActivity.this, "获取订单失败!请检查网络连接!");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DeviceUtils.showToast(WMPayActivity.this, "获取订单失败!请检查网络连接!");
		}
	}
	
	/**
	 * Uses the dialog created in payByCard, so it needs that method to have run first;
	 * PaymentRequestThread then handles res away from the UI thread.
	 */
	public final void requestPayment(String res)
	{
		progressDialog.show();
	    progressDialog.setMessage("请求支付中，请稍等...");
		new PaymentRequestThread(this, res).start();
	}

	/**
	 * 回调
	 */
	@Override
	public void callback(int tag, Object data) {
		// Tag 10 is the user-info and payment-method reply requested in onCreate; tag 9 is the
		// reply to the contact-info request sent below when the cached contact data is missing.
		if (tag == 10) {
			UserInfo info = (UserInfo) data;

			// An empty result shows a toast and skips all the UI updates below.
			if (TextUtils.isEmpty(info.getResult())) {
				DeviceUtils
						.showToast(WMPayActivity.this, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(info.getResult());
					int status = json.getInt("status");
					if (status == WMStatusCode.STATUS_SUCCESS) {
						JSONObject dataJson = json.getJSONObject("data");
						// The balance is written into the UserInfo passed back in data, and that
						// object is the one displayed below.
						info.setMiBi(dataJson.getInt("miBi"));

						// 公告
						String notice = dataJson.getString("pnBean");
						// pnBean may come back as the literal text "null"; in that case, or when
						// it is empty, the notice flags keep their earlier values.
						if (!TextUtils.isEmpty(notice) && !notice.equals("null")) {
							JSONObject j = new JSONObject(notice);
							noticeEnabled = j.getInt("isOpen") != 0;
							noticeContent = j.getString("noteContent");
						}

						// 支付方式
						String pm = dataJson.getString("pmList");
						JSONArray pmJson = new JSONArray(pm);
						
						// Each entry is appended to payMethods without clearing it first, and a
						// JSON error part-way keeps the entries already added.
						for (int i = 0; i < pmJson.length(); i++) {
							ItemStatus item = new ItemStatus();
							JSONObject e = pmJson.getJSONObject(i);

							item.setId(e.getInt("id"));
							item.setIsOpen(e.getInt("isOpen"));
							item.setPayType(e.getInt("payType"));
							item.setPayName(e.getString("payName"));
							payMethods.add(item);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					DeviceUtils.showToast(WMPayActivity.this, "获取数据失败!请检查网络连接!");
				}
				// The UI updates below run even after a JSON error, using whatever was parsed
				// before it.
				hadMoneyText.setText(info.getMiBi() + "麦币");

				if (fromMode == 0) {
					int game = paymentInfo.getMoney() / 100 - info.getMiBi();

					// When the balance already covers the price, the dialog activity opens with
					// mode 1 and this one finishes, but finish() does not return from the method,
					// so the rest still runs. E.g. a price of 1000 and a balance of 12 gives 10 -
					// 12 = -2.
					if (game <= 0) {
						Intent in = new Intent(WMPayActivity.this,
								WMDialogActivity.class);
						in.putExtra("mode", 1);
						startActivity(in);
						finish();
					}
					// The field shows the shortfall, while moneyEdit gets the bare number so that
					// payClickListener can parse it.
					needMoneyText.setText(game + "麦币");
					moneyEdit.setText("" + game);

				}

				// 公告
				if (noticeEnabled) {
					noticeText.setVisibility(View.VISIBLE);
					noticeText.setText(noticeContent);
				} else {
					noticeText.setVisibility(View.GONE);
				}

				// 支付方式
				for (int i = 0; i < payMethods.size(); i++) {
					// Only methods with isOpen == 1 reach the grid.
					if (((ItemStatus) payMethods.get(i)).getIsOpen() == 1) {
						payMethodAdapter.add(payMethods.get(i));
					}
				}

				// The first open method is marked enabled and shown as the default; with no open
				// methods, selectedPayType stays 0 and startPayment then does nothing for a
				// positive amount.
				if (payMethodAdapter.getCount() > 0) {
					((ItemStatus) payMethodAdapter.getItem(0)).setEnabled(true);
					showPayMode(((ItemStatus) payMethodAdapter.getItem(0))
							.getPayType());
					selectedPayType = ((ItemStatus) payMethodAdapter.getItem(0))
							.getPayType();
				}

				payMethodAdapter.notifyDataSetChanged();

				// 服务相关数据
				qqNumbers = WMManager.getInstance(this).getQQs();
				contactPhone = WMManager.getInstance(this).getContactPhone();
				serviceTime = WMManager.getInstance(this).getServiceTime();

				// Cached contact data is used when both QQ and phone are present; otherwise a
				// contact request is sent and tag 9 fills the fields later.
				if (qqNumbers != null && contactPhone != null) {
					// Only the last underscore-separated QQ is shown, e.g. "111_222" shows "222".
					String[] s = qqNumbers.split("_");
					qqText.setText("客服QQ：" + s[s.length - 1]);
					servicePhoneText.setText("客服热线：" + contactPhone);
					serviceTimeText.setText("服务时间：" + serviceTime);
				} else {
					contactInfoTask = new ServerRequestTask(this, null, this);
					contactInfoTask.execute();
				}

			}
		} else if (tag == 9) {
			// Expects that the contact request has now filled the cache; qqNumbers must not be
			// null here or split throws.
			qqNumbers = WMManager.getInstance(this).getQQs();
			contactPhone = WMManager.getInstance(this).getContactPhone();
			serviceTime = WMManager.getInstance(this).getServiceTime();
			String[] s = qqNumbers.split("_");
			qqText.setText("客服QQ：" + s[s.length - 1]);
			servicePhoneText.setText("客服热线：" + contactPhone);
			serviceTimeText.setText("服务时间：" + serviceTime);
		}
	}

	/**
	 * 校验数据
	 */
	String orderSignature;

	/**
	 * orderSignature and orderStatus are compared by verifyOrderSign; orderStatus must be non-null
	 * whenever the signature matches.
	 */
	String orderStatus;

	/**
	 * The dialog is dismissed first so that it closes on every outcome.
	 */
	public final void verifyOrderSign(String data) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Exact string equality is required; a null orderSignature never matches, and a null data
		// throws.
		if (!data.equals(orderSignature)) {
			DeviceUtils.showToast(WMPayActivity.this, "订单提交失败,交易签名被篡改!");
			notifyPayResult(WMStatusCode.fail_hamc_error);
		} else {
			// Only a status ending in "1" counts as submitted. Game payments then query with mode
			// 2 and wallet top-ups with mode 0.
			if (orderStatus.endsWith("1")) {

				// 如果是游戏支付
				if (fromMode == 0) {
					waitForPayResult(2);
				} else {
					waitForPayResult(0);
				}
			} else {
				DeviceUtils.showToast(WMPayActivity.this, "订单提交失败!");
				notifyPayResult(WMStatusCode.fail_yee_r1_not1);
			}
		}
	}

	/**
	 * Reads the "pay_result" extra from the UnionPay screen; an Intent without extras would throw
	 * on getExtras(), and results other than success, fail and cancel are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		// The result comparisons below ignore case.
		String result = data.getExtras().getString("pay_result");

		if (result.equalsIgnoreCase("success")) {
			// Confirms the order with PayTask mode 4, using the orderId stored by startUnionPay.
			String sign = "order_id=" + orderId;
			new PayTask(WMPayActivity.this, sign, 4)
					.execute();

			// A game payment then waits on query mode 1, while a wallet top-up is treated as done
			// at once and closes the screen.
			if (fromMode == 0) {
				waitForPayResult(1);
			} else {
				DeviceUtils.showToast(WMPayActivity.this, "充值成功!");
				finish();
			}

		} else if (result.equalsIgnoreCase("fail")) {
			DeviceUtils.showToast(WMPayActivity.this, "支付失败!");
			notifyPayResult(WMStatusCode.fail_up_error);
		} else if (result.equalsIgnoreCase("cancel")) {
			DeviceUtils.showToast(WMPayActivity.this, "用户取消了支付!");
			notifyPayResult(WMStatusCode.fail_up_cancel);
		}
	}

	// 退出
	private TextView.OnClickListener closeClickListener = new TextView.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 支付
	private Button.OnClickListener payClickListener = new Button.OnClickListener() {
		// The typed amount is parsed as a float; empty or non-numeric text becomes 0, which
		// startPayment rejects with a toast.
		@Override
		public void onClick(View v) {
			// 充值金额
			float money = 0;
			// The text must be a bare number; text like "10麦币", as written by showPayMode, fails
			// to parse and gives 0.
			try {
				money = Float.parseFloat(moneyEdit.getText().toString().trim());
			} catch (NumberFormatException e) {
				money = 0;
			}

			startPayment(WMPayActivity.this, selectedPayType, money);
		}
	};

	/**
	 * Views are told apart only by their tag, so every view registered with this listener must
	 * have a non-null tag or toString throws.
	 */
	@Override
	public void onClick(View v) {
		String tag = v.getTag().toString();

		// These four tags are the quick-amount buttons; they fill the amount field and leave the
		// card selection as it is.
		if (tag.equals("10") || tag.equals("50") || tag.equals("100")
				|| tag.equals("500")) {
			moneyEdit.setText(tag);
		} else {
			// Every other tag is treated as a card tile: all selections are cleared, then the one
			// matching the tag suffix is selected.
			cardDenomLayout.findViewWithTag("10元").setSelected(false);
			cardDenomLayout.findViewWithTag("20元").setSelected(false);
			cardDenomLayout.findViewWithTag("30元").setSelected(false);
			cardDenomLayout.findViewWithTag("50元").setSelected(false);
			cardDenomLayout.findViewWithTag("100元").setSelected(false);
			cardDenomLayout.findViewWithTag("200元").setSelected(false);
			cardDenomLayout.findViewWithTag("300元").setSelected(false);
			cardDenomLayout.findViewWithTag("500元").setSelected(false);

			// The checks cannot collide: "ll100" does not end with "ll10" and "ll200" does not end
			// with "ll20", so each tile sets exactly one denomination, e.g. "ll300" sets 300.
			if (tag.endsWith("ll10")) {
				selectedDenom = 10;
				cardDenomLayout.findViewWithTag("10元").setSelected(true);
			} else if (tag.endsWith("ll20")) {
				selectedDenom = 20;
				cardDenomLayout.findViewWithTag("20元").setSelected(true);
			} else if (tag.endsWith("ll30")) {
				selectedDenom = 30;
				cardDenomLayout.findViewWithTag("30元").setSelected(true);
			} else if (tag.endsWith("ll50")) {
				selectedDenom = 50;
				cardDenomLayout.findViewWithTag("50元").setSelected(true);
			} else if (tag.endsWith("ll100")) {
				selectedDenom = 100;
				cardDenomLayout.findViewWithTag("100元").setSelected(true);
			} else if (tag.endsWith("ll200")) {
				selectedDenom = 200;
				cardDenomLayout.findViewWithTag("200元").setSelected(true);
			} else if (tag.endsWith("ll300")) {
				selectedDenom = 300;
				cardDenomLayout.findViewWithTag("300元").setSelected(true);
			} else if (tag.endsWith("ll500")) {
				selectedDenom = 500;
				cardDenomLayout.findViewWithTag("500元").setSelected(true);
			}
		}
	}

	/**
	 * Binds the views, fills in the order summary and sends the user-info request whose reply
	 * arrives in callback with tag 10.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(WMPayActivity.this,
				"wm_activity_pay", "layout"));
		// The "from" extra defaults to 1, so an Intent without it opens a wallet top-up.
		fromMode = getIntent().getIntExtra("from", 1);

		// Game payment takes the price and listener from WMManager; a wallet top-up builds its own
		// payment info with money 0 and no listener, so its results are never reported.
		if (fromMode == 0) {
			paymentInfo = WMManager.getInstance(this).getSDKPaymentInfo();
			sdkListener = WMManager.getInstance(this).getSdkInitInfo()
					.getSdkListener();
		} else {
			sdkListener = null;
			paymentInfo = new SDKPaymentInfo();
			paymentInfo.setProductName("哇麦钱包");
			paymentInfo.setExtStr("100");
			paymentInfo.setMoney(0);
		}

		userInfo = WMManager.getInstance(WMPayActivity.this).getCurUserInfo();
		// Without an account the screen finishes before any view is bound; in the else branch
		// every field that later code reads gets set.
		if (userInfo.getAccount() == null) {
			notifyPayResult(WMStatusCode.fail_account_null);
			DeviceUtils.showToast(WMPayActivity.this, "用户未登录,无法充值...");
			finish();
		} else {
			titleText = (TextView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_top_title", "id"));
			closeText = (TextView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_tv_close", "id"));

			titleText.setText("哇麦游戏充值");
			closeText.setVisibility(View.VISIBLE);
			closeText.setOnClickListener(closeClickListener);

			// 找寻view,并设值
			needMoneyLayout = ((LinearLayout) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_ll_need_money", "id")));
			orderTitleLayout = ((LinearLayout) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_ll_order_title",
							"id")));
			noticeText = ((TextView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_tv_notice", "id")));
			gameOrderText = ((TextView) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_tv_game_order", "id")));
			payWhereText = ((TextView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_tv_pay_where", "id")));
			payAccountText = ((TextView) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_tv_pay_account", "id")));
			needMoneyText = ((TextView) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_tv_need_money", "id")));
			hadMoneyText = ((TextView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_tv_had_money", "id")));

			payGrid = ((GridView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_gridView", "id")));

			quickAmountLayout = ((LinearLayout) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_pay_action0", "id")));

			cardDenomLayout = ((LinearLayout) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_pay_action1", "id")));

			// The quick-amount buttons are found by tag, and those tags are exactly the values
			// onClick copies into the amount field.
			quickAmountLayout.findViewWithTag("10").setOnClickListener(
					WMPayActivity.this);
			quickAmountLayout.findViewWithTag("50").setOnClickListener(
					WMPayActivity.this);
			quickAmountLayout.findViewWithTag("100").setOnClickListener(
					WMPayActivity.this);
			quickAmountLayout.findViewWithTag("500").setOnClickListener(
					WMPayActivity.this);

			moneyEdit = (EditText) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_ed_money", "id"));

			cardSerialEdit = (EditText) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_pcard_serialnumber_ed",
							"id"));
			cardPwdEdit = (EditText) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_pcard_pwd_ed", "id"));

			// Both card fields are capped at 20 characters before payByCard validates them.
			cardSerialEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			cardPwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

			// The tiles are looked up inside cardDenomLayout by tag; the layout must contain every
			// tag used here and in showPayMode, or these lookups return null.
			denom10Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll10");
			denom20Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll20");
			denom30Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll30");
			denom50Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll50");
			denom100Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll100");
			denom200Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll200");
			denom300Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll300");
			denom500Layout = (LinearLayout) cardDenomLayout
					.findViewWithTag("ll500");

			// The price labels use the "rmb" tags; showPayMode changes their paint and colour.
			price10Text = (TextView) cardDenomLayout.findViewWithTag("rmb10");
			price20Text = (TextView) cardDenomLayout.findViewWithTag("rmb20");
			price30Text = (TextView) cardDenomLayout.findViewWithTag("rmb30");
			price50Text = (TextView) cardDenomLayout.findViewWithTag("rmb50");
			price100Text = (TextView) cardDenomLayout.findViewWithTag("rmb100");
			price200Text = (TextView) cardDenomLayout.findViewWithTag("rmb200");
			price300Text = (TextView) cardDenomLayout.findViewWithTag("rmb300");
			price500Text = (TextView) cardDenomLayout.findViewWithTag("rmb500");

			denom10Layout.setOnClickListener(WMPayActivity.this);
			denom20Layout.setOnClickListener(WMPayActivity.this);
			denom30Layout.setOnClickListener(WMPayActivity.this);
			denom50Layout.setOnClickListener(WMPayActivity.this);
			denom100Layout.setOnClickListener(WMPayActivity.this);
			denom200Layout.setOnClickListener(WMPayActivity.this);
			denom300Layout.setOnClickListener(WMPayActivity.this);
			denom500Layout.setOnClickListener(WMPayActivity.this);
			
			qqText = (TextView) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_tv_qq", "id"));
			servicePhoneText = (TextView) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_tv_phone", "id"));
			serviceTimeText = (TextView) findViewById(DeviceUtils
					.getResourceId(WMPayActivity.this, "wm_tv_time", "id"));
			payButton = (Button) findViewById(DeviceUtils.getResourceId(
					WMPayActivity.this, "wm_btn_pay", "id"));
			// Selecting a grid item clears every item's enabled flag, enables the tapped one,
			// switches the input area and records its pay type, so only one method is active at a
			// time.
			payMethodAdapter = new PayMethodAdapter(WMPayActivity.this,
					payGrid);
			payGrid.setAdapter(this.payMethodAdapter);
			payGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					for (int i = 0; i < payMethodAdapter.getCount(); i++) {
						((ItemStatus) payMethodAdapter.getItem(i))
								.setEnabled(false);
					}
					ItemStatus status = (ItemStatus) payMethodAdapter
							.getItem(position);
					status.setEnabled(true);
					showPayMode(status.getPayType());

					selectedPayType = status.getPayType();

					payMethodAdapter.notifyDataSetChanged();
				}

			});

			payButton.setOnClickListener(WMPayActivity.this.payClickListener);

			// Game payment shows the required amount and prefills the price in whole units; a
			// wallet top-up hides both summary rows and prefills 500.
			if (fromMode == 0) {
				needMoneyLayout.setVisibility(View.VISIBLE);
				orderTitleLayout.setVisibility(View.GONE);
				// Multiplication binds before string concatenation, so the text reads "充值" +
				// (money / 100 × rate) + gameGold; e.g. money 1000 and rate 10 give "充值100"
				// followed by the gold name.
				gameOrderText.setText("充值"
						+ (paymentInfo.getMoney() / 100)
						* (paymentInfo.getRate()) + paymentInfo.getGameGold());
				needMoneyText.setText(paymentInfo.getMoney() / 100 + "麦币");
				payWhereText.setText("哇麦钱包");
				moneyEdit.setText("" + paymentInfo.getMoney() / 100);
			} else if (fromMode == 1) {
				payWhereText.setText(paymentInfo.getProductName());
				moneyEdit.setText("500");
				needMoneyLayout.setVisibility(View.GONE);
				orderTitleLayout.setVisibility(View.GONE);
			}

			payAccountText.setText(userInfo.getAccount());

			// 查询用户信息及支付方法
			userInfo.setRequestType(10);
			// The request type 10 set just above is the tag that comes back in callback.
			contactInfoTask = new ServerRequestTask(this, userInfo,
					WMPayActivity.this);

			contactInfoTask.execute();
		}
	}

	/**
	 * Cancels any pending poll so that PollTask cannot run after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}

		if (pollTask != null) {
			pollTask = null;
		}
	}

	/**
	 * Back closes the screen directly and returns true to mark the key as handled; other keys use
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The orientation is applied again on every resume, from the value stored in WMManager:
	 * landscape when it equals WMOrientation.LANDSCAPE and portrait otherwise.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE
				.getValue()) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
