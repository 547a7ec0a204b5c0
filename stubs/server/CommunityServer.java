// Stand-in for the two servers that PanUtil talks to, which can't be had here: the community server of
// sports-community.example (HTTPS on 127.0.0.1:443, key in community.p12) and the app server of
// crosspromo.example (HTTP on 127.0.0.1:80). It keeps its data in memory, seeded from seed.tsv beside it,
// and computes every answer from the request and that data.
// Start (as root, for the ports): java stubs/server/CommunityServer.java [folder of seed.tsv and community.p12]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CommunityServer {
	static class User {
		String guid = UUID.randomUUID().toString(), username, nickname, email, profile_text, password;
		int points;
		byte[] photo = new byte[0], cover = new byte[0];
	}

	static final Map<String, User> users = new LinkedHashMap<>();      // guid -> user
	static final Map<String, String> sessions = new HashMap<>();       // session id -> guid
	static final Map<String, String> social = new HashMap<>();         // provider and token -> guid
	static final Map<String, Boolean> push = new HashMap<>();          // device id -> push on
	static final List<String[]> messages = new ArrayList<>();          // from guid, to guid, text
	static final List<String[]> notifications = new ArrayList<>();     // guid, text
	static final Map<String, String[]> posts = new HashMap<>();        // id -> id, author, title, body
	static final Map<String, String[]> versions = new HashMap<>();     // service -> latest, minimum
	static final Map<String, String[]> popups = new HashMap<>();       // service -> title, url
	static final Set<String> LOGIN = Set.of("/action/mobile/user/withdrawal", "/mobile/profile",
		"/action/profile/edit", "/action/profile/photo/upload", "/action/profile/cover/upload",
		"/action/points/create", "/mobile/notification", "/action/mobile/messagecheck", "/action/message/delete");

	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
		for (String line : Files.readAllLines(dir.resolve("seed.tsv"))) {
			String[] f = line.split("\t");
			switch (f[0]) {
				case "user" -> {
					User u = newUser(f[1], f[2], f[3], f[4], f[5]);
					u.points = Integer.parseInt(f[6]);
				}
				case "post" -> posts.put(f[1], new String[] {f[1], f[2], f[3], f[4]});
				case "message" -> messages.add(new String[] {byName(f[1]).guid, byName(f[2]).guid, f[3]});
				case "notification" -> notifications.add(new String[] {byName(f[1]).guid, f[2]});
				case "version" -> versions.put(f[1], new String[] {f[2], f[3]});
				case "popup" -> popups.put(f[1], new String[] {f[2], f[3]});
				default -> { }
			}
		}
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(dir.resolve("community.p12")), password);
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), null, null);
		HttpsServer community = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		community.setHttpsConfigurator(new HttpsConfigurator(ssl));
		community.createContext("/", exchange -> serve(exchange, true));
		HttpServer app = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		app.createContext("/", exchange -> serve(exchange, false));
		community.start();
		app.start();
	}

	static synchronized void serve(HttpExchange exchange, boolean community) throws IOException {
		String answer;
		try {
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				for (String part : body.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
					int split = part.indexOf("\r\n\r\n");
					Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename)?").matcher(part);
					if (split < 0 || !name.find()) continue;
					String value = part.substring(split + 4, part.length() - 2);
					if (name.group(2) != null) files.put(name.group(1), value.getBytes(ISO_8859_1));
					else params.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
				}
			} else {
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) params.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
				}
			}
			String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			String session = cookie.replaceFirst(".*session=([^;]*).*", "$1");
			String path = exchange.getRequestURI().getPath();
			User me = users.get(sessions.get(session));
			if (!community) answer = app(path, params);
			else if (LOGIN.contains(path) && me == null) answer = fail("not logged in");
			else answer = community(exchange, path, params, files, me, session);
		} catch (RuntimeException e) {
			answer = fail("bad request: " + e);
		}
		byte[] out = answer.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	static String community(HttpExchange exchange, String path, Map<String, String> p, Map<String, byte[]> files,
			User me, String session) {
		if (path.startsWith("/action/mobile/getuser/")) {
			User u = byName(path.substring("/action/mobile/getuser/".length()));
			return u == null ? fail("no such user") : ok("user", "guid", u.guid, "username", u.username,
				"nickname", u.nickname, "profile_text", u.profile_text);
		}
		if (path.startsWith("/mobile/post/")) {
			String[] post = posts.get(path.substring("/mobile/post/".length()));
			return post == null ? fail("no such post")
				: ok("post", "id", post[0], "author", post[1], "title", post[2], "body", post[3]);
		}
		String token = p.getOrDefault("access_token", "");
		switch (path) {
			case "/action/mobile/user/register":
				if (empty(p.get("username")) || empty(p.get("nickname")) || empty(p.get("password")))
					return fail("username, nickname and password are needed");
				if (byName(p.get("username")) != null) return fail("username is taken");
				User u = newUser(p.get("username"), p.get("nickname"), p.get("email"), p.get("profile_text"), p.get("password"));
				return ok("signed up", user(u));
			case "/action/mobile/user/login":
				User found = byName(p.get("username"));
				if (found == null || !found.password.equals(p.get("password"))) return fail("wrong username or password");
				return startSession(exchange, found);
			case "/action/mobile/naver/callback":
			case "/action/mobile/kakaotalk/callback":
			case "/action/mobile/facebook/callback":
			case "/google/fetchedmobilecallback":
				if (token.isEmpty()) return fail("no access token");
				String provider = path.replaceAll(".*/(\\w+)/\\w*callback$", "$1");
				String guid = social.computeIfAbsent(provider + " " + token, key -> {
					String name = provider + "_" + UUID.randomUUID().toString().substring(0, 8);
					return newUser(name, name, "", "", UUID.randomUUID().toString()).guid;
				});
				return startSession(exchange, users.get(guid));
			case "/action/mobile/checklogin":
				return ok(me == null ? "not logged in" : "logged in", "is_login", me != null,
					"username", me == null ? null : me.username);
			case "/action/mobile/user/logout":
				sessions.remove(session);
				return ok("logged out");
			case "/action/mobile/user/withdrawal":
				users.remove(me.guid);
				sessions.values().removeIf(me.guid::equals);
				social.values().removeIf(me.guid::equals);
				return ok("withdrawn");
			case "/mobile/profile":
				return ok("profile", user(me, "photo_size", me.photo.length, "cover_size", me.cover.length));
			case "/action/profile/edit":
				if (empty(p.get("nickname"))) return fail("nickname is needed");
				me.nickname = p.get("nickname");
				me.email = p.get("email");
				me.profile_text = p.get("profile_text");
				if (p.containsKey("password")) me.password = p.get("password");
				return ok("profile updated", user(me));
			case "/action/profile/photo/upload":
			case "/action/profile/cover/upload":
				boolean photo = path.contains("photo");
				byte[] image = files.get(photo ? "userphoto" : "coverphoto");
				if (image == null || image.length == 0) return fail("no image");
				if (photo) me.photo = image;
				else me.cover = image;
				return ok("uploaded", "size", image.length);
			case "/action/points/create":
				String point = p.getOrDefault("point", "");
				if (!point.matches("0*[1-9]\\d{0,8}")) return fail("point must be a positive whole number");
				me.points += Integer.parseInt(point);
				return ok("charged", "points", me.points);
			case "/action/mobile/checkpush":
				return ok("push setting", "push", push.getOrDefault(p.get("deviceid"), true) ? 1 : 0);
			case "/action/mobile/push":
				if (empty(p.get("deviceid")) || !p.getOrDefault("onoff", "").matches("[01]"))
					return fail("deviceid and onoff (1 or 0) are needed");
				push.put(p.get("deviceid"), p.get("onoff").equals("1"));
				return ok("push set", "push", Integer.parseInt(p.get("onoff")));
			case "/mobile/notification":
				return ok("notifications", "count", notifications.stream().filter(n -> n[0].equals(me.guid)).count());
			case "/action/mobile/messagecheck":
				return ok("messages", "count", messages.stream().filter(m -> m[1].equals(me.guid)).count());
			case "/action/message/delete":
				int before = messages.size();
				messages.removeIf(m -> Set.of(m[0], m[1]).equals(Set.of(me.guid, p.getOrDefault("to", ""))));
				return ok("messages deleted", "deleted", before - messages.size());
			default:
				return fail("no such page: " + path);
		}
	}

	static String app(String path, Map<String, String> p) {
		switch (path) {
			case "/connect/connect.php":
				if (!"GetConData".equals(p.get("mode"))) return fail("unknown mode");
				String[] version = versions.get(field(p.get("head"), "Service"));
				if (version == null) return fail("unknown service");
				return ok("version", "latest", version[0],
					"must_update", older(field(p.get("head"), "AppVersion"), version[1]));
			case "/cross_popup/popup_info.php":
				String data = p.getOrDefault("data", "");
				if (!checkSum(data).equals(p.get("check"))) return fail("bad checksum");
				String[] popup = popups.get(field(data, "Service"));
				return popup == null ? ok("no popup", "popup", false)
					: ok("popup", "popup", true, "title", popup[0], "url", popup[1]);
			default:
				return fail("no such page: " + path);
		}
	}

	static User newUser(String username, String nickname, String email, String profile_text, String password) {
		User u = new User();
		u.username = username;
		u.nickname = nickname;
		u.email = email;
		u.profile_text = profile_text;
		u.password = password;
		users.put(u.guid, u);
		return u;
	}

	static User byName(String username) {
		return users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
	}

	static String startSession(HttpExchange exchange, User u) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, u.guid);
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
		return ok("logged in", user(u));
	}

	static Object[] user(User u, Object... more) {
		List<Object> fields = new ArrayList<>(List.of("guid", u.guid, "username", u.username, "nickname", u.nickname,
			"email", String.valueOf(u.email), "profile_text", String.valueOf(u.profile_text), "points", u.points));
		fields.addAll(List.of(more));
		return fields.toArray();
	}

	static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	static String checkSum(String data) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			String hex = new BigInteger(1, md5.digest((data + "tjralsthsqkqh").getBytes(UTF_8))).toString(16);
			return "0".repeat(32 - hex.length()) + hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String ok(String message, Object... fields) {
		return json("success", message, fields);
	}

	static String fail(String message) {
		return json("fail", message);
	}

	static String json(String result, String message, Object... fields) {
		StringBuilder out = new StringBuilder("{\"result\":").append(quote(result)).append(",\"message\":").append(quote(message));
		for (int i = 0; i < fields.length; i += 2) {
			Object v = fields[i + 1];
			out.append(",\"").append(fields[i]).append("\":")
				.append(v == null || v instanceof Number || v instanceof Boolean ? v : quote(v.toString()));
		}
		return out.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
