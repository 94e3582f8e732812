package com.norvetor.sdklm.pay.yeepay.config;

/**
 * 易宝充值卡支付配置
 */
public final class PayConstants {

	/** 业务类型：非银行卡支付请求 */
	public static final String cmd = "ChargeCardDirect";

	/** 商户编号 */
	public static final String merchantId = "YOUR_YEEPAY_MERCHANT_ID";

	/** 充值卡支付网关地址；可改，测试时指向127.0.0.1上的替身 */
	public static String cardPayUrl = "https://cardpay.example/app-merchant-proxy/command.action";
}
