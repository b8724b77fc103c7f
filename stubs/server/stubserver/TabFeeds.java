// Stand-in for the tab version's web servers (the feed hosts, the violation query, the forum login
// and the version check), served from the data files stubs/data/tab-* (directory: -Dstub.data, default
// stubs/data). StubServer hands every host but the radio API's to serve().
package stubserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFeeds {

	static final File DATA = new File(System.getProperty("stub.data", "stubs/data"));
	/** The app reads these replies as GBK (network/AnsyncRequst). */
	static final String GBK_HTML = "text/html; charset=GBK";

	/** The lists of tab-feeds.json that each androidapi.php action returns. */
	static final Map<String, String[]> ACTIONS = new LinkedHashMap<String, String[]>();
	static {
		ACTIONS.put("picture_video_activity", new String[] { "pic", "pic-bigpic", "video", "video-bigpic" });
		ACTIONS.put("clothingsight", new String[] { "clothing", "sight" });
		ACTIONS.put("photoartist", new String[] { "photographer", "artist" });
		ACTIONS.put("newpackage", new String[] { "newpackage" });
		ACTIONS.put("carfriendapi", new String[] { "friend-tui", "friend-activity", "friend-shangjia" });
	}

	public static NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String host,
			Map<String, String> params) {
		String h = host.toLowerCase(Locale.ROOT);
		if (h.indexOf(':') >= 0)
			h = h.substring(0, h.indexOf(':'));
		String uri = session.getUri();
		try {
			switch (h) {
			case "www.maker.example":
			case "www.site.example":
			case "www.studio.example":
			case "www.example-site.example":
				if (uri.equals("/androidapi.php"))
					return androidApi(params.get("action"));
				if (uri.equals("/api.php"))
					return listApi(params.get("action"));
				if (uri.startsWith("/images/"))
					return image(uri.substring("/images/".length()));
				if (uri.endsWith(".html"))
					return page(h, uri, params.get("id"));
				if (h.equals("www.site.example") && uri.equals("/login.php"))
					return login(session);
				return null;
			case "light.weiche.me":
				if (uri.equals("/front/do-index.php"))
					return violations(session);
				return null;
			case "www.vendor.example":
				if (uri.equals("/app/app_ver.php"))
					return version(params.get("action"), params.get("mobile"));
				return upgradeFile(uri);
			default:
				return null;
			}
		} catch (IOException | JSONException e) {
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
					NanoHTTPD.MIME_PLAINTEXT, e.toString());
		}
	}

	/** androidapi.php?action=...: the action's lists from tab-feeds.json in one object. */
	static NanoHTTPD.Response androidApi(String action) throws IOException, JSONException {
		String[] lists = action == null ? null : ACTIONS.get(action);
		if (lists == null)
			return null;
		JSONObject feeds = readJson("tab-feeds.json");
		JSONObject reply = new JSONObject();
		for (String list : lists)
			reply.put(list, feeds.getJSONArray(list));
		return gbk(reply.toString());
	}

	/** api.php?action=listapi: the home carousel, a top-level array of {"data": item}. */
	static NanoHTTPD.Response listApi(String action) throws IOException, JSONException {
		if (!"listapi".equals(action))
			return null;
		JSONArray carousel = readJson("tab-feeds.json").getJSONArray("carousel");
		JSONArray reply = new JSONArray();
		for (int i = 0; i < carousel.length(); i++)
			reply.put(new JSONObject().put("data", carousel.getJSONObject(i)));
		return gbk(reply.toString());
	}

	/** /images/NAME.png from tab-images. */
	static NanoHTTPD.Response image(String name) throws IOException {
		if (!name.matches("[A-Za-z0-9_-]+\\.png"))
			return null;
		File file = new File(DATA, "tab-images/" + name);
		if (!file.isFile())
			return null;
		return bytes("image/png", Files.readAllBytes(file.toPath()));
	}

	/**
	 * A feed item's page: the item of tab-feeds.json whose url has this host, path and id gives the
	 * page its title. Unknown pages are not found.
	 */
	static NanoHTTPD.Response page(String host, String path, String id) throws IOException, JSONException {
		JSONObject feeds = readJson("tab-feeds.json");
		for (Iterator<String> keys = feeds.keys(); keys.hasNext();) {
			JSONArray list = feeds.getJSONArray(keys.next());
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				if (!item.has("url"))
					continue;
				URI url;
				try {
					url = new URI(item.getString("url").replace("&amp;", "&"));
				} catch (URISyntaxException e) {
					continue;
				}
				if (host.equals(url.getHost()) && path.equals(url.getPath())
						&& id != null && id.equals(query(url.getRawQuery()).get("id"))) {
					String title = escape(item.optString("title", item.optString("shangjia")));
					String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
							+ "</title></head><body><h1>" + title + "</h1></body></html>";
					return bytes("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return null;
	}

	/**
	 * login.php: the forum user pwuser with password pwpwd from tab-users.json. Success sets a
	 * session cookie; both answers are {"html": message}.
	 */
	static NanoHTTPD.Response login(NanoHTTPD.IHTTPSession session) throws IOException, JSONException {
		Map<String, String> form = form(session);
		String user = form.get("pwuser");
		String password = form.get("pwpwd");
		JSONArray users = readJson("tab-users.json").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("username").equals(user) && u.getString("password").equals(password)) {
				NanoHTTPD.Response r = gbk(new JSONObject().put("html", "登录成功！欢迎您，" + user).toString());
				r.addHeader("Set-Cookie", "winduser=" + UUID.randomUUID() + "; Path=/");
				return r;
			}
		}
		return gbk(new JSONObject().put("html", "用户名或密码错误！").toString());
	}

	/**
	 * do-index.php: the violation records of the car car_province + license_plate_num with engine
	 * number body_num in tab-violations.json. An unknown car has no records ("no" is "0"); missing or
	 * malformed numbers give vehicle_status "c-error". The records come as html table rows, one
	 * field per cell: date, weekday, street, the act with its fine, fine, points, handled state.
	 */
	static NanoHTTPD.Response violations(NanoHTTPD.IHTTPSession session) throws IOException, JSONException {
		Map<String, String> form = form(session);
		String province = form.get("car_province");
		String plate = form.get("license_plate_num");
		String engine = form.get("body_num");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		JSONObject reply = new JSONObject();
		if (province == null || province.length() == 0 || plate == null || !plate.matches("[A-Za-z0-9]{6}")
				|| engine == null || !engine.matches("[A-Za-z0-9]+")) {
			reply.put("vehicle_status", "c-error").put("html", "车牌号或发动机号有误").put("no", "0")
					.put("totalpoint", "0").put("time", time).put("totalfine", "0");
			return gbk(reply.toString());
		}
		String car = province + plate.toUpperCase(Locale.ROOT);
		JSONArray records = new JSONArray();
		JSONArray vehicles = readJson("tab-violations.json").getJSONArray("vehicles");
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject v = vehicles.getJSONObject(i);
			if (v.getString("plate").equals(car) && v.getString("engine").equalsIgnoreCase(engine))
				records = v.getJSONArray("records");
		}
		StringBuilder html = new StringBuilder();
		int points = 0, fines = 0;
		if (records.length() > 0) {
			html.append("<table>");
			for (int i = 0; i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				int fine = r.getInt("fine"), point = r.getInt("points");
				fines += fine;
				points += point;
				html.append("<tr><td>").append(r.getString("date")).append("</td> <td>")
						.append(r.getString("week")).append("</td> <td>")
						.append(r.getString("street")).append("</td> <td>")
						.append(r.getString("act")).append("罚款").append(fine).append("元</td> <td>")
						.append(fine).append("元</td> <td>扣").append(point).append("分</td> <td>")
						.append(r.getBoolean("handled") ? "已" : "未").append("处理</td></tr>");
			}
			html.append("</table>");
		}
		reply.put("vehicle_status", "ok").put("html", html.toString())
				.put("no", String.valueOf(records.length())).put("totalpoint", String.valueOf(points))
				.put("time", time).put("totalfine", String.valueOf(fines));
		return gbk(reply.toString());
	}

	/** app_ver.php?action=getver&mobile=...: that platform's newest version and its download URL. */
	static NanoHTTPD.Response version(String action, String mobile) throws IOException, JSONException {
		JSONObject versions = readJson("tab-version.json");
		if (!"getver".equals(action) || mobile == null || !versions.has(mobile))
			return null;
		JSONObject v = versions.getJSONObject(mobile);
		String json = new JSONObject().put("ver", v.getString("ver")).put("url", v.getString("url")).toString();
		return bytes("application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The upgrade package at the path of a version's download URL. */
	static NanoHTTPD.Response upgradeFile(String path) throws IOException, JSONException {
		JSONObject versions = readJson("tab-version.json");
		for (Iterator<String> keys = versions.keys(); keys.hasNext();) {
			JSONObject v = versions.getJSONObject(keys.next());
			if (path.equals(URI.create(v.getString("url")).getPath()))
				return bytes("application/vnd.android.package-archive",
						Files.readAllBytes(new File(DATA, v.getString("file")).toPath()));
		}
		return null;
	}

	/**
	 * The posted form fields. The app encodes them in GBK, while NanoHTTPD decodes escapes as UTF-8,
	 * so they are decoded again from the raw body (NanoHTTPD keeps it as the query string).
	 */
	static Map<String, String> form(NanoHTTPD.IHTTPSession session) throws UnsupportedEncodingException {
		if (session.getMethod() != NanoHTTPD.Method.POST)
			return new HashMap<String, String>();
		Map<String, String> fields = new HashMap<String, String>();
		String body = session.getQueryParameterString();
		if (body == null)
			return fields;
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), "GBK"),
						URLDecoder.decode(pair.substring(eq + 1), "GBK"));
		}
		return fields;
	}

	static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return fields;
	}

	static JSONObject readJson(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
	}

	static NanoHTTPD.Response gbk(String text) throws UnsupportedEncodingException {
		return bytes(GBK_HTML, text.getBytes("GBK"));
	}

	static NanoHTTPD.Response bytes(String mime, byte[] body) {
		return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime,
				new ByteArrayInputStream(body), body.length);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
