package com.norvetor.sdklm.pay.yee.card;

import com.norvetor.sdklm.pay.yeepay.config.PayConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值卡支付：把订单和卡信息提交到充值卡支付网关(PayConstants.cardPayUrl)。
 * hmac由平台对同一组参数签出(getWaMaiYeepayCiphertext)，这里原样带上。
 */
public final class CardPayService {

	/** The form and the answer are in UTF-8, like every other request of the SDK. */
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private CardPayService() {
	}

	/**
	 * POSTs p0_Cmd and p1_MerId from PayConstants and the arguments below, form-encoded in UTF-8, and
	 * reads the answer: one key=value per line (r0_Cmd, r1_Code, r6_Order, rq_ReturnMsg, hmac).
	 * Throws a RuntimeException when the gateway cannot be reached, answers other than 200, or
	 * answers without r1_Code.
	 */
	public static CardPayResult submitOrder(String p2_Order, String p3_Amt, String p4_verifyAmt,
			String p5_Pid, String p6_Pcat, String p7_Pdesc, String p8_Url, String pa_MP,
			String pa7_cardAmt, String pa8_cardNo, String pa9_cardPwd, String pd_FrpId,
			String pr_NeedResponse, String pz_userId, String pz1_userRegTime, String hmac) {
		StringBuilder form = new StringBuilder();
		append(form, "p0_Cmd", PayConstants.cmd);
		append(form, "p1_MerId", PayConstants.merchantId);
		append(form, "p2_Order", p2_Order);
		append(form, "p3_Amt", p3_Amt);
		append(form, "p4_verifyAmt", p4_verifyAmt);
		append(form, "p5_Pid", p5_Pid);
		append(form, "p6_Pcat", p6_Pcat);
		append(form, "p7_Pdesc", p7_Pdesc);
		append(form, "p8_Url", p8_Url);
		append(form, "pa_MP", pa_MP);
		append(form, "pa7_cardAmt", pa7_cardAmt);
		append(form, "pa8_cardNo", pa8_cardNo);
		append(form, "pa9_cardPwd", pa9_cardPwd);
		append(form, "pd_FrpId", pd_FrpId);
		append(form, "pr_NeedResponse", pr_NeedResponse);
		append(form, "pz_userId", pz_userId);
		append(form, "pz1_userRegTime", pz1_userRegTime);
		append(form, "hmac", hmac);

		String answer;
		try {
			answer = post(PayConstants.cardPayUrl, form.toString());
		} catch (IOException e) {
			throw new RuntimeException("card gateway unreachable: " + e, e);
		}

		Map<String, String> fields = new HashMap<String, String>();
		String[] lines = answer.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0) {
				fields.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
			}
		}
		if (fields.get("r1_Code") == null) {
			throw new RuntimeException("card gateway answer without r1_Code: " + answer);
		}
		return new CardPayResult(fields.get("r0_Cmd"), fields.get("r1_Code"), fields.get("r6_Order"),
				fields.get("rq_ReturnMsg"), fields.get("hmac"));
	}

	private static void append(StringBuilder form, String key, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		try {
			form.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, CHARSET));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String post(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes(CHARSET));
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return new String(body.toByteArray(), CHARSET);
		} finally {
			connection.disconnect();
		}
	}
}
