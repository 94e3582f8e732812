/*
 * Stand-in for the SDK's platform server (sign-in and billing service), the ads host of the game list,
 * the card-pay gateway and the game's own server, none of which are here. It listens on 127.0.0.1 only,
 * decodes the p= parameter with the inverse of Codec.encode and computes each answer from what it is sent
 * and from its own small data files (stubs/resources/standin). Nothing in it is paid unless a test's own
 * call says so.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PlatformServer {

	/** One endpoint: the decoded parameters in, the body of the answer out (null answers 404). */
	public interface Endpoint {
		Object answer(Map<String, String> params, PlatformServer server) throws Exception;
	}

	/** An account that registered, with its profile and wallet. */
	public static final class Account {
		public String password;
		public String realName = "";
		public String email = "";
		public String qq = "";
		public String mobile = "";
		public int miBi;

		public Account(String password) {
			this.password = password;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** A test's own call: the app version initApp offers as a forced update to any other version (null: none). */
	public volatile String updateVersion;
	/** A test's own call: the notice (title and content) the login answer carries (null title: none). */
	public volatile String noticeTitle;
	public volatile String noticeContent;
	/** Every request received, in order: the path and its decoded parameters. */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private HttpServer http;

	public static PlatformServer start() throws IOException {
		PlatformServer server = new PlatformServer();
		AccountEndpoints.register(server);
		CenterEndpoints.register(server);
		PayEndpoints.register(server);
		PushEndpoints.register(server);
		GameEndpoints.register(server);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** The parameters of the last request to this path, or null. */
	public Map<String, String> last(String path) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (path.equals(received.get(i).get("path"))) {
					return received.get(i);
				}
			}
		}
		return null;
	}

	/** A test's own call: credits an account's wallet. */
	public void credit(String account, int miBi) {
		accounts.get(account).miBi += miBi;
	}

	/** The text of one of the stand-in's data files. */
	public static String data(String name) throws IOException {
		InputStream in = PlatformServer.class.getResourceAsStream(name);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** A file of the given size whose bytes are a function of their offset, for the downloads. */
	static byte[] file(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i % 251);
		}
		return bytes;
	}

	/** Decodes a query: p= holds Codec.encode (Base64 of UTF-8) of a plain k=v&k=v text; other keys are plain. */
	static Map<String, String> decode(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (key.equals("p")) {
				String plain = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
				for (String inner : plain.split("&")) {
					int ieq = inner.indexOf('=');
					if (ieq > 0) {
						params.put(inner.substring(0, ieq), inner.substring(ieq + 1));
					}
				}
			} else {
				params.put(key, value);
			}
		}
		return params;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		if (body.size() > 0) {
			params.putAll(decode(body.toString(StandardCharsets.UTF_8)));
		}
		Map<String, String> logged = new LinkedHashMap<String, String>(params);
		logged.put("path", path);
		received.add(logged);
		Endpoint endpoint = routes.get(path);
		byte[] answer;
		int code = 200;
		try {
			Object result = endpoint == null ? null : endpoint.answer(params, this);
			if (result == null) {
				code = 404;
				answer = new byte[0];
			} else if (result instanceof byte[]) {
				answer = (byte[]) result;
			} else {
				answer = result.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
