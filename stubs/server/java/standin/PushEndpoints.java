/*
 * Stand-in for the platform server's push endpoint sendMsgToClient (part of PlatformServer): the
 * operator messages of an app from its data file push.json, with links and icons on this server,
 * and the small PNG those icons point at.
 */
package standin;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class PushEndpoints {

	private PushEndpoints() {
	}

	/** A path on this server made absolute; "" (no link, no icon) stays as it is. */
	private static String onServer(String path, PlatformServer server) {
		return path.startsWith("/") ? server.url() + path : path;
	}

	static void register(PlatformServer server) {
		server.route("/action/user/sendMsgToClient", (p, s) -> {
			if (p.get("appId") == null || p.get("appId").isEmpty()) {
				return AccountEndpoints.status(2, null);
			}
			JSONArray messages = new JSONArray(PlatformServer.data("push.json"));
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				message.put("sendHref", onServer(message.getString("sendHref"), s));
				message.put("sendIco", onServer(message.getString("sendIco"), s));
			}
			return AccountEndpoints.status(100, new JSONObject().put("resDate", messages));
		});
		server.route("/push/icon.png", (p, s) -> {
			InputStream in = PushEndpoints.class.getResourceAsStream("push-icon.png");
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		});
	}
}
