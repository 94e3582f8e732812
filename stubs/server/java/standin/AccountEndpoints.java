/*
 * Stand-in for the platform server's start-up and account endpoints (part of PlatformServer):
 * initApp (with the forced update a test may offer, and its file), register, login (with the notice a test
 * may set), password change, profile, wallet balance and customer-service contacts.
 */
package standin;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountEndpoints {

	private AccountEndpoints() {
	}

	static JSONObject status(int status, JSONObject data) throws Exception {
		JSONObject json = new JSONObject().put("status", status);
		return data == null ? json : json.put("data", data);
	}

	static void register(PlatformServer server) {
		server.route("/action/user/initApp", (p, s) -> {
			if (p.get("app_id") == null || p.get("app_id").isEmpty()) {
				return status(2, null);
			}
			String base = s.url();
			JSONArray callbacks = new JSONArray();
			for (int type = 1; type <= 4; type++) {
				callbacks.put(new JSONObject().put("type", type).put("value", base + "/callback/" + type));
			}
			JSONObject data = new JSONObject().put("isTest", 0).put("isOpenMoreGame", 1).put("isUpdate", 0)
					.put("backUrl", base + "/callback/cp").put("resDate", callbacks);
			if (s.updateVersion != null && !s.updateVersion.equals(p.get("version"))) {
				data.put("isUpdate", 1).put("appUpdate", new JSONObject(PlatformServer.data("update.json"))
						.put("appVersion", s.updateVersion).put("apkDownloadUrl", base + "/download/update.apk"));
			}
			return status(100, data);
		});
		// the update's file: appSize (MB) bytes
		server.route("/download/update.apk", (p, s) -> {
			double megabytes = new JSONObject(PlatformServer.data("update.json")).getDouble("appSize");
			return PlatformServer.file((int) (megabytes * 1024 * 1024));
		});
		server.route("/action/user/register", (p, s) -> {
			String name = p.get("user_name");
			if (s.accounts.containsKey(name)) {
				return status(10, null);
			}
			s.accounts.put(name, new PlatformServer.Account(p.get("password")));
			return status(100, null);
		});
		server.route("/action/user/login", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("user_name"));
			if (account == null) {
				return status(20, null);
			}
			if (!account.password.equals(p.get("password"))) {
				return status(22, null);
			}
			return status(100, new JSONObject().put("userId", String.valueOf(Math.abs(p.get("user_name").hashCode())))
					.put("loginKey", UUID.randomUUID().toString()).put("userName", p.get("user_name"))
					.put("realName", account.realName).put("miBi", account.miBi)
					.put("noticeJson", s.noticeTitle == null ? new JSONObject().put("isNull", 0) : new JSONObject()
							.put("isNull", 1).put("noteTitle", s.noticeTitle).put("noteContent", s.noticeContent)));
		});
		server.route("/action/user/updatePassword", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("user_name"));
			if (account == null) {
				return status(20, null);
			}
			if (!account.password.equals(p.get("password"))) {
				return status(22, null);
			}
			account.password = p.get("new_pwd");
			return status(100, null);
		});
		server.route("/action/user/saveUserOtherInfo", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("user_name"));
			if (account == null) {
				return status(20, null);
			}
			account.realName = p.get("real_name");
			account.email = p.get("email");
			account.qq = p.get("qq");
			account.mobile = p.get("mobile");
			return status(100, null);
		});
		server.route("/action/user/findUserOtherInfo", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("user_name"));
			if (account == null) {
				return status(20, null);
			}
			return status(100, new JSONObject().put("realName", account.realName).put("bindEmail", account.email)
					.put("bindQq", account.qq).put("bindMobile", account.mobile));
		});
		server.route("/action/user/findMiBiByAccount", (p, s) -> {
			PlatformServer.Account account = s.accounts.get(p.get("userName"));
			return account == null ? status(20, null) : status(100, new JSONObject().put("miBi", account.miBi));
		});
		server.route("/action/user/findCustomerService",
				(p, s) -> status(100, new JSONObject(PlatformServer.data("contacts.json")).put("webLink", s.url() + "/web/index.html")));
	}

}
