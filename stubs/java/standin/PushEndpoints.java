/*
 * Stand-in for the push endpoint sendMsgToClient (part of PlatformServer).
 */
package standin;

final class PushEndpoints {

	private PushEndpoints() {
	}

	static void register(PlatformServer server) {
	}
}
