/*
 * Stand-in for the billing endpoints: pay methods, wallet consume, UnionPay/Alipay/card ciphers, the card gateway and the order state (part of PlatformServer).
 * It keeps every order it is sent and checks later calls against them. No order is paid, and no wallet grows, unless a
 * test's own call says so (PayEndpoints.pay, PlatformServer.credit). The platform and the card gateway sign with one
 * merchant key of the stand-in's own (HMAC-MD5, hex).
 */
package standin;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {

	private static final String KEY = "standin-merchant-key";

	/** The keys of the card order, in the order the card cipher and the gateway sign them. */
	private static final String[] CARD_KEYS = { "p0_Cmd", "p1_MerId", "p2_Order", "p3_Amt", "p4_verifyAmt", "p5_Pid",
			"p6_Pcat", "p7_Pdesc", "p8_Url", "pa_MP", "pa7_cardAmt", "pa8_cardNo", "pa9_cardPwd", "pd_FrpId",
			"pr_NeedResponse", "pz_userId", "pz1_userRegTime" };

	/** A top-up (payName: how it is paid) or a wallet payment (payName null; product: what the game sold) the stand-in was sent. */
	static final class Order {
		final String account;
		final float money;
		final String payName;
		final String product;
		final long time = System.currentTimeMillis();
		boolean paid;

		Order(String account, float money, String payName, String product) {
			this.account = account;
			this.money = money;
			this.payName = payName;
			this.product = product;
		}
	}

	/** The orders of each running stand-in, by order id, in the order they came. */
	static final Map<PlatformServer, Map<String, Order>> ORDERS = Collections
			.synchronizedMap(new WeakHashMap<PlatformServer, Map<String, Order>>());

	private PayEndpoints() {
	}

	/**
	 * A test's own call: the outside payment (UnionPay, Alipay, card) of this top-up order went through, so the
	 * order is paid and its amount goes into the account's wallet (1 元 = 1 麦币).
	 */
	public static void pay(PlatformServer server, String orderId) {
		Order order = ORDERS.get(server).get(orderId);
		if (!order.paid) {
			order.paid = true;
			server.credit(order.account, (int) order.money);
		}
	}

	static String hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** A value of a raw query: the client wrote each value in quotes and turned every quote into a comma. */
	static String unquote(String value) {
		if (value != null && value.length() >= 2 && value.startsWith(",") && value.endsWith(",")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	static float amount(String value) {
		try {
			return Float.parseFloat(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The name of the open pay method of this payType (paymethods.json), as a record of the top-up shows it. */
	static String payName(int payType) throws Exception {
		JSONArray methods = new JSONObject(PlatformServer.data("paymethods.json")).getJSONArray("methods");
		for (int i = 0; i < methods.length(); i++) {
			JSONObject method = methods.getJSONObject(i);
			if (method.getInt("payType") == payType && method.getInt("isOpen") == 1) {
				return method.getString("payName");
			}
		}
		return null;
	}

	static String cardSign(Map<String, String> fields) throws Exception {
		StringBuilder text = new StringBuilder();
		for (String key : CARD_KEYS) {
			text.append(fields.get(key) == null ? "" : fields.get(key));
		}
		return hmac(text.toString());
	}

	/** The account a client-made order id (account + milliseconds) belongs to, or null. */
	static String owner(PlatformServer server, String orderId) {
		for (String name : server.accounts.keySet()) {
			if (orderId != null && orderId.startsWith(name) && orderId.substring(name.length()).matches("[0-9]{13}")) {
				return name;
			}
		}
		return null;
	}

	static void register(PlatformServer server) {
		final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
		ORDERS.put(server, orders);

		// wallet balance, the pay notice and the pay methods (stubs/resources/standin/paymethods.json)
		server.route("/action/user/findPayMethodsNew", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("user_name"));
			if (account == null) {
				return AccountEndpoints.status(20, null);
			}
			JSONObject methods = new JSONObject(PlatformServer.data("paymethods.json"));
			return AccountEndpoints.status(100, new JSONObject().put("miBi", account.miBi)
					.put("pnBean", methods.getJSONObject("notice").toString())
					.put("pmList", methods.getJSONArray("methods")));
		});

		// pays a game order from the wallet: status 1 and the new balance, 2 when the balance is short
		server.route("/action/recharge/consumeVirtualCurrency", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("account"));
			int money;
			try {
				money = Integer.parseInt(p.get("money"));
			} catch (RuntimeException e) {
				money = 0;
			}
			String cpOrderId = p.get("cpOrderId");
			if (account == null || money <= 0 || cpOrderId == null || orders.containsKey(cpOrderId)) {
				return AccountEndpoints.status(0, null);
			}
			synchronized (account) {
				if (account.miBi < money) {
					return AccountEndpoints.status(2, new JSONObject().put("miBi", account.miBi));
				}
				account.miBi -= money;
			}
			Order order = new Order(p.get("account"), money, null, URLDecoder.decode(p.get("productName"), StandardCharsets.UTF_8));
			order.paid = true;
			orders.put(cpOrderId, order);
			return AccountEndpoints.status(1, new JSONObject().put("miBi", account.miBi));
		});

		// UnionPay: a new top-up order and its transaction number for the plug-in
		server.route("/action/user/acpClientBuyGoods", (p, s) -> {
			float money = amount(p.get("money"));
			if (!s.accounts.containsKey(p.get("user_name")) || !(money > 0)) {
				return AccountEndpoints.status(20, null);
			}
			String orderId;
			synchronized (orders) {
				orderId = "U" + p.get("idx") + orders.size();
				orders.put(orderId, new Order(p.get("user_name"), money, payName(1), null));
			}
			return AccountEndpoints.status(100, new JSONObject().put("orderId", orderId).put("tn", hmac("tn" + orderId)));
		});
		// the client's word that the plug-in said success: noted, but only the outside payment makes an order paid
		server.route("/action/user/acpSdkNotiOrder", (p, s) -> AccountEndpoints.status(orders.containsKey(p.get("order_id")) ? 100 : 30, null));

		// Alipay: keeps the order and signs the order string the client sent (raw, values in commas)
		server.route("/action/user/getWamaiAlipayCiphertext", (p, s) -> {
			String orderId = unquote(p.get("out_trade_no"));
			String account = owner(s, orderId);
			float money = amount(unquote(p.get("total_fee")));
			if (account == null || !(money > 0) || orders.containsKey(orderId)) {
				return AccountEndpoints.status(20, null);
			}
			orders.put(orderId, new Order(account, money, payName(2), null));
			StringBuilder info = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				String value = unquote(e.getValue());
				if (e.getKey().endsWith("_url")) {
					value = URLEncoder.encode(value, StandardCharsets.UTF_8);
				}
				info.append(info.length() == 0 ? "" : "&").append(e.getKey()).append("=\"").append(value).append('"');
			}
			return new JSONObject().put("info", info.toString()).put("sign", hmac(info.toString()));
		});

		// card: keeps the order and signs its fields for the gateway
		server.route("/action/user/getWaMaiYeepayCiphertext", (p, s) -> {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String key : CARD_KEYS) {
				fields.put(key, unquote(p.get(key)));
			}
			String orderId = fields.get("p2_Order");
			float money = amount(fields.get("p3_Amt"));
			if (!s.accounts.containsKey(fields.get("pz_userId")) || orderId == null || !(money > 0) || orders.containsKey(orderId)) {
				return AccountEndpoints.status(20, null);
			}
			int payType = Arrays.asList("SZX", "TELECOM", "UNICOM").indexOf(fields.get("pd_FrpId")) + 3;
			orders.put(orderId, new Order(fields.get("pz_userId"), money, payName(payType), null));
			return new JSONObject().put("sign", cardSign(fields));
		});
		// the card gateway (POST form): takes an order whose hmac checks (r1_Code 1: submitted, not paid), else -1;
		// answers one key=value a line, signed
		server.route("/card/pay", (p, s) -> {
			boolean signed = p.get("hmac") != null && p.get("hmac").equals(cardSign(p));
			String r1 = signed ? "1" : "-1";
			String msg = signed ? "提交成功" : "签名错误";
			String r6 = p.get("p2_Order") == null ? "" : p.get("p2_Order");
			return "r0_Cmd=" + p.get("p0_Cmd") + "\nr1_Code=" + r1 + "\nr6_Order=" + r6 + "\nrq_ReturnMsg=" + msg
					+ "\nhmac=" + hmac(p.get("p0_Cmd") + r1 + r6 + msg) + "\n";
		});
		// the platform's sign of the gateway's answer, as raw text
		server.route("/action/user/getWaMaiYeepaySign",
				(p, s) -> hmac(p.get("getR0_Cmd") + p.get("getR1_Code") + p.get("getR6_Order") + p.get("getRq_ReturnMsg")));

		// the state of a top-up order of this user: "1" paid, "0" not (yet)
		server.route("/action/user/findOrderStatus", (p, s) -> {
			Order order = orders.get(p.get("order_id"));
			return order != null && order.paid && order.account.equals(p.get("user_name")) ? "1" : "0";
		});
	}
}
