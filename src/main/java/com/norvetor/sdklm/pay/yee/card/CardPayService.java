/*
 * Static entry point: submitOrder puts the fixed merchant fields, the order and card values and
 * the given hmac into one form, posts it through HttpUtils.post and parses the plain-text answer
 * into a CardPayResult. The hmac is passed on untouched, so every field sent here has to be the
 * value that was signed.
 */
package com.norvetor.sdklm.pay.yee.card;

import com.norvetor.sdklm.pay.yeepay.config.PayConstants;
import com.norvetor.sdklm.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 充值卡支付：把订单和卡信息提交到充值卡支付网关(PayConstants.cardPayUrl)。
 * hmac由平台对同一组参数签出(getWaMaiYeepayCiphertext)，这里原样带上。
 */
public final class CardPayService {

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
		// Insertion-ordered, so iterating the form yields p0_Cmd through hmac in this order.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("p0_Cmd", PayConstants.cmd);
		form.put("p1_MerId", PayConstants.merchantId);
		form.put("p2_Order", p2_Order);
		form.put("p3_Amt", p3_Amt);
		form.put("p4_verifyAmt", p4_verifyAmt);
		form.put("p5_Pid", p5_Pid);
		form.put("p6_Pcat", p6_Pcat);
		form.put("p7_Pdesc", p7_Pdesc);
		form.put("p8_Url", p8_Url);
		form.put("pa_MP", pa_MP);
		form.put("pa7_cardAmt", pa7_cardAmt);
		form.put("pa8_cardNo", pa8_cardNo);
		form.put("pa9_cardPwd", pa9_cardPwd);
		form.put("pd_FrpId", pd_FrpId);
		form.put("pr_NeedResponse", pr_NeedResponse);
		form.put("pz_userId", pz_userId);
		form.put("pz1_userRegTime", pz1_userRegTime);
		form.put("hmac", hmac);

		String answer;
		try {
			answer = HttpUtils.post(PayConstants.cardPayUrl, form);
		} catch (IOException e) {
			throw new RuntimeException("card gateway unreachable: " + e, e);
		}

		Map<String, String> fields = new HashMap<String, String>();
		// Splits on LF with an optional CR before it, so both line-ending styles parse.
		String[] lines = answer.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			// eq > 0 skips lines with no '=' or an empty key; splitting at the first '=' keeps
			// later ones in the value, so "rq_ReturnMsg=a=b" gives "a=b". A repeated key keeps its
			// last value.
			if (eq > 0) {
				fields.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
			}
		}
		// Reported as unchecked, like the unreachable case, so callers see both as a
		// RuntimeException.
		if (fields.get("r1_Code") == null) {
			throw new RuntimeException("card gateway answer without r1_Code: " + answer);
		}
		return new CardPayResult(fields.get("r0_Cmd"), fields.get("r1_Code"), fields.get("r6_Order"),
				fields.get("rq_ReturnMsg"), fields.get("hmac"));
	}
}
