/*
 * Stand-in for the 3K platform services that HostBase's host lists and PushRegistrar.PUSH_HOST name (SDK init,
 * config, events and share contents; user sign-in, check, roles, real name, phone binding; orders and delivery; push devices,
 * tags and receipts; user center and customer service pages). A small HTTP server on 127.0.0.1 whose answers are
 * computed from the requests and kept in memory. Started by the start runner and by tests, never by the app.
 */
package standin.k3;

import static standin.Digests.hex;
import static standin.Digests.sha256;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class K3Server {

	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CHARS = "10X98765432";
	/** The shares the game may make by id, per package: package_id, share_id, title, description, page. */
	private static final String[][] SHARES = {
			{"1001", "1", "Play Mirror with me", "Join me in Mirror and get a starter gift.", "/share/invite"},
			{"1001", "7", "A new record in Mirror", "See how far I got in Mirror.", "/share/record"},
	};

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private Consumer<String> log = line -> { };
	private int visible = 1;
	private int ageLevel = 16;
	private int orderSeq;

	private final Map<String, JSONObject> users = new HashMap<>();		// user_id -> channel, channel_uid, channel_uname, guid
	private final Map<String, String> authCodes = new HashMap<>();		// user_id -> last auth_code
	private final Map<String, JSONObject> roles = new HashMap<>();		// user_id|role_id -> last role report
	private final Map<String, Integer> events = new HashMap<>();		// event -> times reported
	private final Map<String, JSONObject> realNames = new HashMap<>();	// user_id -> name, userAge, gender
	private final Map<String, String> phones = new HashMap<>();			// user_id -> phone
	private final Map<String, JSONObject> orders = new HashMap<>();		// order_id -> order request + status
	private final Map<String, Set<Integer>> devices = new HashMap<>();	// device_id -> tags
	private final List<JSONObject> receipts = new ArrayList<>();

	private K3Server(HttpServer server) {
		this.server = server;
	}

	/** Starts a server on 127.0.0.1 at a free port. */
	public static K3Server start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		K3Server k3 = new K3Server(http);
		http.createContext("/", k3::handle);
		http.start();
		return k3;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Receives one line per answered request, e.g. "POST /user/login -> 0 ok". */
	public synchronized void setLog(Consumer<String> log) {
		this.log = log != null ? log : line -> { };
	}

	/** The agreement config that /sdk/init and /sdk/config answer (default visible 1, ageLevel 16). */
	public synchronized void setAgreementConfig(int visible, int ageLevel) {
		this.visible = visible;
		this.ageLevel = ageLevel;
	}

	/** A host list in HostBase's *_HOST_LIST shape whose domains and cdn urls all point at this server. */
	public String hostList() {
		try {
			String base = baseUrl();
			JSONObject domain = new JSONObject();
			for (String key : new String[] {"gnsdk_domain", "gnuser_domain", "gnpay_domain", "ucenter_domain", "kpay_domain"}) {
				domain.put(key, new JSONArray().put(base));
			}
			JSONObject cdn = new JSONObject()
					.put("halt_notice_url", new JSONArray().put(base + "/cdn/notice.json"))
					.put("news_url", new JSONArray().put(base + "/cdn/news.json"));
			return new JSONObject().put("domain", domain).put("cdn", cdn).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		String result;
		try {
			if ("GET".equals(method) && ("/ucenter".equals(path) || "/gm".equals(path))) {
				body = page(path, query(exchange.getRequestURI().getRawQuery()));
				type = "text/html; charset=utf-8";
				result = "html";
			} else {
				JSONObject answer;
				if ("GET".equals(method)) {
					answer = ok(new JSONObject());
				} else if (!"POST".equals(method)) {
					status = 405;
					answer = reply(405, "method not allowed", new JSONObject());
				} else {
					JSONObject request;
					try {
						String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
						String form = exchange.getRequestHeaders().getFirst("Content-Type");
						request = text.isEmpty() ? new JSONObject() : form != null && form.startsWith("application/x-www-form-urlencoded")
								? new JSONObject(query(text)) : new JSONObject(text);
					} catch (JSONException e) {
						request = null;
					}
					answer = request == null ? fail("body is not a JSON object") : post(path, request);
					if (answer == null) {
						status = 404;
						answer = reply(404, "no such service", new JSONObject());
					}
				}
				body = answer.toString();
				result = answer.getInt("code") + " " + answer.getString("msg");
			}
		} catch (JSONException | RuntimeException e) {
			status = 500;
			body = "{\"code\":500,\"msg\":\"server error\",\"data\":{}}";
			result = "500 " + e;
		}
		log.accept(method + " " + path + " -> " + result);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The answer to a POST, or null for an unknown path. */
	private JSONObject post(String path, JSONObject b) throws JSONException {
		String userId = b.optString("user_id");
		switch (path) {
			case "/sdk/event": {
				String event = b.optString("event");
				if (event.isEmpty()) return fail("event missing");
				events.merge(event, 1, Integer::sum);
				return ok(new JSONObject());
			}
			case "/sdk/share": {
				for (String[] share : SHARES) {
					if (share[0].equals(b.optString("package_id")) && share[1].equals(b.optString("share_id"))) {
						return ok(new JSONObject().put("title", share[2]).put("description", share[3])
								.put("url", baseUrl() + share[4] + "?package_id=" + share[0]));
					}
				}
				return fail("unknown share id");
			}
			case "/sdk/init":
			case "/sdk/config":
				return ok(new JSONObject().put("visible", visible).put("ageLevel", ageLevel));
			case "/user/login": {
				String channel = b.optString("channel");
				String uid = b.optString("channel_uid");
				if (uid.isEmpty() && channel.equals("uc")) { // a UC sign-in names a session id, which UC's server checks
					uid = cn.uc.gamesdk.UCGameSdk.verifySession(b.optJSONObject("ext") == null ? null : b.optJSONObject("ext").optString("sid"));
				}
				if (uid.isEmpty()) uid = tokenAccount(b.optJSONObject("ext"));
				if (channel.isEmpty() || uid.isEmpty()) return fail("channel or channel_uid missing");
				String key = channel + "|" + uid;
				String id = String.valueOf(1000000000L + Math.floorMod(digestLong(key), 9000000000L));
				JSONObject user = users.get(id);
				if (user == null) {
					user = new JSONObject().put("channel", channel).put("channel_uid", uid)
							.put("guid", UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
					users.put(id, user);
				}
				user.put("channel_uname", b.optString("channel_uname"));
				byte[] code = new byte[16];
				random.nextBytes(code);
				authCodes.put(id, hex(code));
				return ok(new JSONObject().put("auth_code", authCodes.get(id)).put("user_id", id)
						.put("guid", user.getString("guid")).put("timestamp", System.currentTimeMillis() / 1000));
			}
			case "/user/check":
				return users.containsKey(userId) ? ok(new JSONObject()) : fail("unknown user");
			case "/user/role": {
				String kind = b.optString("type");
				if (!kind.equals("create") && !kind.equals("login") && !kind.equals("levelup")) return fail("unknown role report type");
				if (!users.containsKey(userId)) return fail("unknown user");
				roles.put(userId + "|" + b.optString("role_id"), b);
				return ok(new JSONObject());
			}
			case "/user/realname": {
				if (!users.containsKey(userId)) return fail("unknown user");
				String name = b.optString("name").trim();
				String idNumber = b.optString("id_number").trim().toUpperCase();
				if (name.isEmpty()) return fail("name missing");
				// Only the ID number's format, check digit and birth date are checked, and the
				// name is stored as given; real-name verification in China matches the name and
				// number against national records.
				LocalDate birth = birthDate(idNumber);
				if (birth == null) return fail("invalid ID number");
				JSONObject data = new JSONObject()
						.put("userAge", String.valueOf(Period.between(birth, LocalDate.now()).getYears()))
						.put("gender", (idNumber.charAt(16) - '0') % 2 == 1 ? "1" : "2");
				realNames.put(userId, new JSONObject(data.toString()).put("name", name));
				return ok(data);
			}
			case "/user/bindphone": {
				if (!users.containsKey(userId)) return fail("unknown user");
				String phone = b.optString("phone");
				if (!phone.matches("1\\d{10}")) return fail("invalid phone number");
				// Any 4 to 6 digit code is accepted, because no code is ever sent; a real phone
				// binding checks the code against one texted to that number.
				if (!b.optString("code").matches("\\d{4,6}")) return fail("invalid verification code");
				phones.put(userId, phone);
				return ok(new JSONObject());
			}
			case "/pay/order": {
				String channel = b.optString("channel");
				if (!users.containsKey(userId)) return fail("unknown user");
				if (channel.isEmpty()) return fail("channel missing");
				if (!(b.optDouble("amount", 0) > 0)) return fail("amount must be positive");
				String orderId = "K3" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
						+ String.format("%04d", ++orderSeq % 10000);
				orders.put(orderId, new JSONObject(b.toString()).put("status", "created"));
				return ok(new JSONObject().put("order_id", orderId)
						.put("channel_notify_url", baseUrl() + "/pay/notify/" + channel)
						.put("product_id", b.optString("product_id_cp"))
						.put("ext_channel_resp", new JSONObject().put("channel_result", new JSONObject().put("out_order_no", orderId))));
			}
			case "/pay/notice": {
				String data = b.optString("data");
				// The signature only has to be non-empty and is never checked against the data,
				// whereas a payment server verifies it before it marks an order delivered.
				if (data.isEmpty() || b.optString("signature").isEmpty()) return fail("data or signature missing");
				// the purchase data names the order in one of these fields; a known order is marked delivered
				JSONObject purchase;
				try {
					purchase = new JSONObject(data);
				} catch (JSONException e) {
					return fail("data is not a JSON object");
				}
				for (String field : new String[] {"developerPayload", "order_id", "orderId"}) {
					JSONObject order = orders.get(purchase.optString(field));
					if (order != null) order.put("status", "delivered");
				}
				return ok(new JSONObject());
			}
			case "/push/register": {
				String channel = b.optString("channel");
				String token = b.optString("token");
				if (channel.isEmpty() || token.isEmpty()) return fail("channel or token missing");
				String deviceId = sha256(b.optString("package") + "|" + channel + "|" + token).substring(0, 32);
				devices.putIfAbsent(deviceId, new TreeSet<>());
				return ok(new JSONObject().put("device_id", deviceId));
			}
			case "/push/tags/bind":
			case "/push/tags/unbind": {
				Set<Integer> tags = devices.get(b.optString("device_id"));
				JSONArray list = b.optJSONArray("tags");
				if (tags == null) return fail("unknown device");
				if (list == null) return fail("tags missing");
				for (int i = 0; i < list.length(); i++) {
					if (path.endsWith("/bind")) tags.add(list.getInt(i));
					else tags.remove(list.getInt(i));
				}
				return ok(new JSONObject().put("tags", new JSONArray(tags)));
			}
			case "/push/receipt": {
				int kind = b.optInt("type");
				if (b.optString("task_id").isEmpty()) return fail("task_id missing");
				if (kind != 3 && kind != 4) return fail("unknown receipt type");
				receipts.add(b);
				return ok(new JSONObject());
			}
			default:
				return null;
		}
	}

	/** The user center and customer service pages; the user center shows the user named by ?user_id=. */
	private String page(String path, Map<String, String> query) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if ("/gm".equals(path)) {
			html.append("Customer service</title></head><body><h1>Customer service</h1>")
					.append("<p>Describe your problem to customer service; we answer within one working day.</p>");
		} else {
			String userId = query.getOrDefault("user_id", "");
			html.append("User center</title></head><body><h1>User center</h1>");
			if (users.containsKey(userId)) {
				html.append("<p>User id: ").append(userId).append("</p>")
						.append("<p>Phone: ").append(phones.containsKey(userId) ? "bound" : "not bound").append("</p>")
						.append("<p>Real name: ").append(realNames.containsKey(userId) ? "verified" : "not verified").append("</p>");
			} else {
				html.append("<p>Not signed in.</p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	/** The 37 account that a session token "uid.time.signature" names, when the app key that the login carries signed it; else "". */
	private static String tokenAccount(JSONObject ext) {
		String[] t = ext == null ? new String[0] : ext.optString("token").split("\\.");
		if (t.length != 3) return "";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(ext.optString("3KWAN_Appkey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal((t[0] + "." + t[1]).getBytes(StandardCharsets.UTF_8))).equals(t[2]) ? t[0] : "";
		} catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
			return "";
		}
	}

	/** The birth date of a valid 18-character resident ID number (GB 11643 check digit), or null. */
	static LocalDate birthDate(String id) {
		if (id == null || !id.matches("\\d{17}[0-9X]")) return null;
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		if (ID_CHECK_CHARS.charAt(sum % 11) != id.charAt(17)) return null;
		try {
			LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
					Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
			return birth.getYear() < 1900 || birth.isAfter(LocalDate.now()) ? null : birth;
		} catch (DateTimeException e) {
			return null;
		}
	}

	private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data);
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return reply(0, "ok", data);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return reply(1, msg, new JSONObject());
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery == null) return map;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long digestLong(String text) {
		byte[] d = digest(text);
		long value = 0;
		for (int i = 0; i < 8; i++) value = (value << 8) | (d[i] & 0xff);
		return value;
	}
}
