/*
 * Immutable answer record whose package-private constructor lets only classes in this package
 * build it, as CardPayService does; every field except r1Code is null when the answer lacked that
 * key.
 */
package com.norvetor.sdklm.pay.yee.card;

/**
 * 充值卡支付网关对支付请求的应答
 */
public final class CardPayResult {
	/** 业务类型 r0_Cmd */
	private final String r0Cmd;
	/** 支付请求结果 r1_Code，"1" 为提交成功 */
	private final String r1Code;
	/** 商户订单号 r6_Order */
	private final String r6Order;
	/** 返回信息 rq_ReturnMsg */
	private final String rqReturnMsg;
	/** 网关对应答的签名 hmac */
	private final String hmac;

	CardPayResult(String r0Cmd, String r1Code, String r6Order, String rqReturnMsg, String hmac) {
		this.r0Cmd = r0Cmd;
		this.r1Code = r1Code;
		this.r6Order = r6Order;
		this.rqReturnMsg = rqReturnMsg;
		this.hmac = hmac;
	}

	public String getR0Cmd() {
		return r0Cmd;
	}

	public String getR1Code() {
		return r1Code;
	}

	public String getR6Order() {
		return r6Order;
	}

	public String getRqReturnMsg() {
		return rqReturnMsg;
	}

	public String getHmac() {
		return hmac;
	}
}
