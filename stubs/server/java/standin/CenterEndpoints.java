/*
 * Stand-in for the user center's endpoints: more games (the ads host: the game list, its icons and screenshots
 * and the games' APK files), notices, charge and consume history (part of PlatformServer). The games and notices
 * come from the data files games.json and notices.json, each account's records from the orders PayEndpoints
 * keeps; pictures and APK files are made here from the game they belong to.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class CenterEndpoints {

	private CenterEndpoints() {
	}

	static void register(PlatformServer server) {
		// The ads host answers {"s": 0, "version": v} and, unless the version sent is already v, "r": the list.
		PlatformServer.Endpoint games = (p, s) -> {
			JSONObject data = new JSONObject(PlatformServer.data("games.json"));
			int version = data.getInt("version");
			JSONObject answer = new JSONObject().put("s", 0).put("version", version);
			if (String.valueOf(version).equals(p.get("version"))) {
				return answer;
			}
			JSONArray list = new JSONArray();
			JSONArray all = data.getJSONArray("games");
			for (int i = 0; i < all.length(); i++) {
				JSONObject game = new JSONObject(all.getJSONObject(i).toString());
				String pkg = game.getString("packageName");
				game.put("iconUrl", s.url() + "/ads/icon?pkg=" + pkg);
				JSONArray shots = new JSONArray();
				for (int n = 1; n <= game.getInt("shots"); n++) {
					shots.put(s.url() + "/ads/shot?pkg=" + pkg + "&n=" + n);
				}
				game.remove("shots");
				game.put("imageUrls", shots);
				game.put("downloadUrl", s.url() + "/ads/apk?advertId={}&imei={}&platform={}&version={}");
				list.put(game);
			}
			return answer.put("r", list);
		};
		server.route("/ads", games);
		server.route("/ads2", games);
		server.route("/ads/icon", (p, s) -> game(p.get("pkg")) == null ? null : png(p.get("pkg").hashCode(), 48, 48));
		server.route("/ads/shot", (p, s) -> game(p.get("pkg")) == null ? null
				: png((p.get("pkg") + p.get("n")).hashCode(), 90, 160));
		server.route("/ads/apk", (p, s) -> {
			JSONArray all = new JSONObject(PlatformServer.data("games.json")).getJSONArray("games");
			for (int i = 0; i < all.length(); i++) {
				if (String.valueOf(all.getJSONObject(i).getInt("advertId")).equals(p.get("advertId"))) {
					return apk(all.getJSONObject(i));
				}
			}
			return null;
		});

		server.route("/action/user/findNoticeList", (p, s) -> {
			int page = Integer.parseInt(p.get("page"));
			int pageSize = Integer.parseInt(p.get("pageSize"));
			JSONArray all = new JSONObject(PlatformServer.data("notices.json")).getJSONArray("notices");
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * pageSize; i < Math.min(all.length(), page * pageSize); i++) {
				JSONObject notice = all.getJSONObject(i);
				rows.put(new JSONObject().put("id", notice.getInt("id")).put("noticeTitle", notice.getString("title"))
						.put("createTime", notice.getLong("time")));
			}
			return AccountEndpoints.status(100, new JSONObject().put("resDate", rows));
		});
		server.route("/action/user/findNoticeDetail", (p, s) -> {
			JSONArray all = new JSONObject(PlatformServer.data("notices.json")).getJSONArray("notices");
			for (int i = 0; i < all.length(); i++) {
				JSONObject notice = all.getJSONObject(i);
				if (String.valueOf(notice.getInt("id")).equals(p.get("id"))) {
					return AccountEndpoints.status(100, new JSONObject().put("noticeTitle", notice.getString("title"))
							.put("noticeDetail", notice.getString("detail").replace("{base}", s.url())));
				}
			}
			return AccountEndpoints.status(101, null);
		});
		server.route("/action/user/listRechargeWaterBean", (p, s) -> records(s, p.get("user_name"), false));
		server.route("/action/user/listConsumeVirtualCurrencyBean", (p, s) -> records(s, p.get("user_name"), true));
	}

	/**
	 * The account's top-ups (state 1 once paid, else 0) or its wallet payments, from the orders PayEndpoints
	 * keeps, in the order they came.
	 */
	private static JSONObject records(PlatformServer s, String account, boolean consumes) throws Exception {
		if (!s.accounts.containsKey(account)) {
			return AccountEndpoints.status(20, null);
		}
		JSONArray rows = new JSONArray();
		Map<String, PayEndpoints.Order> orders = PayEndpoints.ORDERS.get(s);
		synchronized (orders) {
			for (Map.Entry<String, PayEndpoints.Order> e : orders.entrySet()) {
				PayEndpoints.Order order = e.getValue();
				if (order.account.equals(account) && (order.payName == null) == consumes) {
					JSONObject row = new JSONObject().put("amount", String.valueOf((int) order.money)).put("tradeNo", e.getKey())
							.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.time)));
					// a wallet payment is named by what the game sold
					rows.put(consumes ? row.put("gameName", order.product)
							: row.put("chargeType", order.payName).put("state", order.paid ? 1 : 0));
				}
			}
		}
		return AccountEndpoints.status(100, new JSONObject().put("size", rows.length()).put("list", rows));
	}

	private static JSONObject game(String pkg) throws Exception {
		JSONArray all = new JSONObject(PlatformServer.data("games.json")).getJSONArray("games");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("packageName").equals(pkg)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A picture of one colour, taken from seed. */
	private static byte[] png(int seed, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, seed & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An APK-like zip of the game: a text naming its package and some data seeded by its advertId. */
	private static byte[] apk(JSONObject game) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("package.txt"));
		zip.write(game.getString("packageName").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] data = new byte[64 * 1024];
		new Random(game.getInt("advertId")).nextBytes(data);
		zip.write(data);
		zip.close();
		return bytes.toByteArray();
	}
}
