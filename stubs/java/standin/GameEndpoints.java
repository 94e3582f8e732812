/*
 * Stand-in for the game server: createOrder, and the update file download (part of PlatformServer).
 */
package standin;

final class GameEndpoints {

	private GameEndpoints() {
	}

	static void register(PlatformServer server) {
	}
}
