/*
 * Stand-in for the game server: createOrder, and the update file download (part of PlatformServer).
 */
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class GameEndpoints {

	/** The orders each running stand-in created, by orderId: what the game sent. */
	private static final Map<PlatformServer, Map<String, Map<String, String>>> ORDERS = Collections
			.synchronizedMap(new WeakHashMap<PlatformServer, Map<String, Map<String, String>>>());

	private GameEndpoints() {
	}

	/** An order the game server created (acc, serid, money, rechtype, cid, subject as sent), or null. */
	public static Map<String, String> order(PlatformServer server, String orderId) {
		return ORDERS.get(server).get(orderId);
	}

	static void register(PlatformServer server) {
		final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
		ORDERS.put(server, orders);
		// HttpAsyncTask posts acc, serid, money ("6.0" yuan), rechtype, cid, subject; the game reads status (0 = made) and orderId
		server.route("/action/wamai/createOrder", (p, s) -> {
			String acc = p.get("acc");
			String serid = p.get("serid");
			float money;
			try {
				money = Float.parseFloat(p.get("money"));
			} catch (RuntimeException e) {
				money = 0;
			}
			if (acc == null || acc.isEmpty() || serid == null || serid.isEmpty() || !(money > 0)) {
				return new JSONObject().put("status", 1);
			}
			String orderId;
			synchronized (orders) {
				orderId = String.format("%s%s%06d", p.get("cid"), serid, orders.size() + 1);
				orders.put(orderId, new LinkedHashMap<String, String>(p));
			}
			return new JSONObject().put("status", 0).put("orderId", orderId);
		});
		// the new version's package: as many bytes as size= asks for, each a function of its offset
		server.route("/update/airfight.apk", (p, s) -> PlatformServer.file(Integer.parseInt(p.get("size"))));
	}
}
