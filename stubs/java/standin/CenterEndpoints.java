/*
 * Stand-in for the user center's endpoints: more games (the ads host), notices, charge and consume history (part of PlatformServer).
 */
package standin;

final class CenterEndpoints {

	private CenterEndpoints() {
	}

	static void register(PlatformServer server) {
	}
}
