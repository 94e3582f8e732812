/*
 * Stand-in for the billing endpoints: pay methods, wallet consume, UnionPay/Alipay/card ciphers, the card gateway and the order state (part of PlatformServer).
 */
package standin;

final class PayEndpoints {

	private PayEndpoints() {
	}

	static void register(PlatformServer server) {
	}
}
