// Stand-in for the radio service at www.radio.example, for tests and README runs: splash, today's programmes
// (from the day template), activities, users with SMS codes and session cookies, image upload and sized
// images (a download can be cut off halfway), feedback, chat posts and the eula page. State is kept in
// memory, seeded from stubs/data/radio.json (directory: -Dstub.data, default stubs/data); the SMS gateway
// is a log line.
package stubserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class RadioApi {

	static final String HOST = "www.radio.example";
	static final String BASE = "http://" + HOST;
	private static final String JSON = "application/json; charset=UTF-8";
	private static final String COOKIE = "session";
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;
	private static final Pattern USER = Pattern.compile("/api/users/(\\d+)(?:/([\\w-]+))?");
	private static final Pattern MESSAGE = Pattern.compile("/api/msg/([\\w-]+)");
	private static final Pattern IMAGE = Pattern.compile("/img/([\\w.-]+?)(?:@(\\w+)\\.png)?");
	private static final Pattern ACTIVITY = Pattern.compile("/activities/(\\w+)\\.html");

	private static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));
	private static final SecureRandom random = new SecureRandom();
	private static JSONObject data;
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, Code> registrations = new HashMap<String, Code>();
	private static final Map<String, Code> resets = new HashMap<String, Code>();
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static int feedbackCount;

	/** Reads stubs/data/radio.json: the seeded users and chat messages go into memory. */
	static synchronized void load() {
		try {
			data = (JSONObject) new JSONTokener(read("radio.json")).nextValue();
			JSONArray seeded = data.getJSONArray("users");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject u = seeded.getJSONObject(i);
				users.put(u.getString("phonenumber"), new User(u.getString("phonenumber"), u.getString("password"),
						u.getString("name"), u.isNull("avatar") ? null : BASE + u.getString("avatar")));
			}
			JSONObject topics = data.getJSONObject("messages");
			long now = System.currentTimeMillis();
			for (Iterator<String> it = topics.keys(); it.hasNext();) {
				String topic = it.next();
				JSONArray list = topics.getJSONArray(topic);
				for (int i = 0; i < list.length(); i++) {
					JSONObject m = list.getJSONObject(i);
					ChatRoom.get(topic).add(m.getString("sender"), m.isNull("avatar") ? null : BASE + m.getString("avatar"),
							m.getString("message"), now - m.getLong("minutes_ago") * 60000);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad stand-in data in " + DATA, e);
		}
	}

	private static final class User {
		final String phone;
		String password, name, avatar;

		User(String phone, String password, String name, String avatar) {
			this.phone = phone;
			this.password = password;
			this.name = name;
			this.avatar = avatar;
		}

		JSONObject json() throws JSONException {
			return new JSONObject().put("phonenumber", phone).put("name", name)
					.put("avatar_url", avatar == null ? JSONObject.NULL : avatar);
		}
	}

	/** An SMS verification code: for a registration (with its nickname) or a password reset. */
	private static final class Code {
		final String phone, name, code;
		final long expires = System.currentTimeMillis() + CODE_LIFETIME;

		Code(String phone, String name) {
			this.phone = phone;
			this.name = name;
			this.code = String.format("%06d", random.nextInt(1000000));
			StubServer.sendSms(phone, code);
		}

		boolean matches(String vcode) {
			return code.equals(vcode);
		}

		boolean expired() {
			return System.currentTimeMillis() > expires || StubServer.expired(phone, code);
		}
	}

	static Response serve(IHTTPSession session, Map<String, String> params, Map<String, String> files) {
		try {
			return route(session, params, files);
		} catch (JSONException e) {
			return error(Status.BAD_REQUEST, e.getMessage());
		} catch (IOException e) {
			return error(Status.INTERNAL_ERROR, e.toString());
		}
	}

	private static Response route(IHTTPSession session, Map<String, String> params, Map<String, String> files)
			throws JSONException, IOException {
		// HEAD is answered as GET without its body
		String method = session.getMethod() == NanoHTTPD.Method.HEAD ? "GET" : session.getMethod().name();
		String path = session.getUri();
		switch (method + " " + path) {
		case "GET /api/splash":
			return splash(params.get("last_loaded"));
		case "GET /api/programs/today":
			return json(Status.OK, programsToday());
		case "GET /api/activities":
			return json(Status.OK, activities());
		case "POST /api/users/register":
			return register(params.get("phonenumber"), params.get("name"));
		case "POST /api/users/activate":
			return activate(params.get("phonenumber"), params.get("vcode"), params.get("password"));
		case "POST /api/users/login":
			return login(params.get("phonenumber"), params.get("password"));
		case "POST /api/img/upload":
			return upload(signedIn(session), files.get("file"));
		case "POST /api/feedback/app":
			return feedback(params.get("content"));
		case "GET /eula.html":
			return NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html; charset=UTF-8", read("radio-eula.html"));
		}
		Matcher m;
		if ((m = USER.matcher(path)).matches()) {
			String phone = m.group(1);
			switch (method + " " + m.group(2)) {
			case "GET null":
				return userInfo(phone);
			case "POST check-vcode":
				return checkVcode(phone, params.get("vcode"));
			case "POST forgetpwd":
				return forgetPassword(phone);
			case "POST resetpwd":
				return resetPassword(phone, params.get("vcode"), params.get("password"));
			case "PUT profile":
				return updateProfile(phone, signedIn(session), new JSONObject(body(files)));
			case "PUT password":
				return changePassword(phone, signedIn(session), new JSONObject(body(files)));
			}
		} else if ((m = MESSAGE.matcher(path)).matches() && method.equals("POST")) {
			return postMessage(m.group(1), signedIn(session), new JSONObject(body(files)));
		} else if ((m = IMAGE.matcher(path)).matches() && method.equals("GET")) {
			return image(m.group(1), m.group(2));
		} else if ((m = ACTIVITY.matcher(path)).matches() && method.equals("GET")) {
			return activityPage(m.group(1));
		}
		return null;
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
	}

	/** The request body of a JSON POST (parseBody keeps it as "postData") or of a PUT (saved as the "content" file). */
	private static String body(Map<String, String> files) throws IOException {
		if (files.containsKey("postData"))
			return files.get("postData");
		String file = files.get("content");
		return file == null ? "" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private static Response json(Status status, Object body) {
		return NanoHTTPD.newFixedLengthResponse(status, JSON, body.toString());
	}

	private static Response error(Status status, String message) {
		try {
			return json(status, new JSONObject().put("error_msg", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The phone number signed in with the request's session cookie, or null. */
	private static synchronized String signedIn(IHTTPSession session) {
		String token = session.getCookies().read(COOKIE);
		return token == null ? null : sessions.get(token);
	}

	// ---- splash, programmes, activities

	private static Response splash(String lastLoaded) throws JSONException {
		JSONObject splash = data.getJSONObject("splash");
		long last;
		try {
			last = Long.parseLong(lastLoaded);
		} catch (NumberFormatException e) {
			last = 0;
		}
		if (last >= splash.getLong("updated"))
			return NanoHTTPD.newFixedLengthResponse(Status.NOT_MODIFIED, NanoHTTPD.MIME_PLAINTEXT, "");
		return json(Status.OK, new JSONObject().put("location", BASE + splash.getString("image"))
				.put("updated", splash.getLong("updated")));
	}

	/** Today's programmes: the day template's entries whose "days" hold today's weekday. */
	private static JSONObject programsToday() throws JSONException {
		LocalDate today = LocalDate.now();
		int weekday = today.getDayOfWeek().getValue();
		JSONArray template = data.getJSONArray("day_template");
		JSONObject hosts = data.getJSONObject("hosts");
		JSONArray programs = new JSONArray();
		for (int i = 0; i < template.length(); i++) {
			JSONObject p = template.getJSONObject(i);
			JSONArray days = p.optJSONArray("days");
			boolean airs = days == null;
			for (int j = 0; days != null && j < days.length(); j++)
				airs |= days.getInt(j) == weekday;
			if (!airs)
				continue;
			JSONArray ids = p.getJSONArray("hosts");
			JSONArray people = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				JSONObject h = hosts.getJSONObject(ids.getString(j));
				people.put(new JSONObject().put("name", h.getString("name")).put("avatar_url", BASE + h.getString("avatar")));
			}
			programs.put(new JSONObject().put("name", p.getString("name")).put("start_time", p.getString("start_time"))
					.put("end_time", p.getString("end_time")).put("play_at", data.getString("play_at"))
					.put("is_live", p.getBoolean("is_live")).put("topic", p.get("topic")).put("hosts", people));
		}
		return new JSONObject().put("date", today.toString()).put("programs", programs);
	}

	/** The activities running today, with their banner and (when they have a description) detail page. */
	private static JSONArray activities() throws JSONException {
		LocalDate today = LocalDate.now();
		JSONArray all = data.getJSONArray("activities");
		JSONArray running = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (today.isBefore(LocalDate.parse(a.getString("start_time"))) || today.isAfter(LocalDate.parse(a.getString("end_time"))))
				continue;
			running.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
					.put("banner", BASE + a.getString("banner")).put("start_time", a.getString("start_time"))
					.put("end_time", a.getString("end_time"))
					.put("detail", a.has("description") ? BASE + "/activities/" + a.getString("id") + ".html" : ""));
		}
		return running;
	}

	private static Response activityPage(String id) throws JSONException {
		JSONArray all = data.getJSONArray("activities");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("id").equals(id) && a.has("description"))
				return NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html; charset=UTF-8",
						"<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + a.getString("title") + "</title></head><body>"
						+ "<h1>" + a.getString("title") + "</h1><p>" + a.getString("start_time") + " - " + a.getString("end_time")
						+ "</p><p>" + a.getString("description") + "</p></body></html>");
		}
		return null;
	}

	// ---- users

	private static synchronized Response register(String phone, String name) throws JSONException {
		if (isEmpty(phone) || isEmpty(name))
			return error(Status.BAD_REQUEST, "phonenumber and name are required");
		if (users.containsKey(phone))
			return error(Status.CONFLICT, "the phone " + phone + " is already registered");
		for (User u : users.values())
			if (u.name.equals(name))
				return error(Status.CONFLICT, "the nickname " + name + " is already taken");
		registrations.put(phone, new Code(phone, name));
		return json(Status.CREATED, new JSONObject().put("phonenumber", phone).put("expires_in", CODE_LIFETIME / 1000));
	}

	private static synchronized Response checkVcode(String phone, String vcode) throws JSONException {
		Code c = registrations.get(phone);
		if (c == null)
			return json(Status.NOT_FOUND, new JSONObject().put("valid", false));
		if (c.expired())
			return json(Status.GONE, new JSONObject().put("valid", false));
		return json(Status.OK, new JSONObject().put("valid", c.matches(vcode)));
	}

	private static synchronized Response activate(String phone, String vcode, String password) throws JSONException {
		Code c = registrations.get(phone);
		if (c == null || !c.matches(vcode))
			return error(Status.EXPECTATION_FAILED, "the verification code does not match");
		if (c.expired())
			return error(Status.GONE, "the verification code has expired");
		if (isEmpty(password))
			return error(Status.BAD_REQUEST, "password is required");
		registrations.remove(phone);
		User u = new User(phone, password, c.name, null);
		users.put(phone, u);
		return json(Status.CREATED, u.json());
	}

	private static synchronized Response login(String phone, String password) throws JSONException {
		User u = users.get(phone);
		if (u == null)
			return error(Status.NOT_FOUND, "no user with this phone");
		if (!u.password.equals(password))
			return error(Status.UNAUTHORIZED, "wrong password");
		String token = new BigInteger(130, random).toString(32);
		sessions.put(token, phone);
		Response r = json(Status.OK, u.json());
		r.addHeader("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
		return r;
	}

	private static synchronized Response userInfo(String phone) throws JSONException {
		User u = users.get(phone);
		return u == null ? error(Status.NOT_FOUND, "no user with this phone") : json(Status.OK, u.json());
	}

	private static synchronized Response forgetPassword(String phone) throws JSONException {
		if (!users.containsKey(phone))
			return error(Status.NOT_FOUND, "no user with this phone");
		resets.put(phone, new Code(phone, null));
		return json(Status.OK, new JSONObject().put("phonenumber", phone).put("expires_in", CODE_LIFETIME / 1000));
	}

	private static synchronized Response resetPassword(String phone, String vcode, String password) throws JSONException {
		Code c = resets.get(phone);
		if (c == null || !c.matches(vcode))
			return error(Status.NOT_FOUND, "the verification code does not match");
		if (c.expired())
			return error(Status.GONE, "the verification code has expired");
		if (isEmpty(password))
			return error(Status.BAD_REQUEST, "password is required");
		resets.remove(phone);
		User u = users.get(phone);
		u.password = password;
		return json(Status.OK, u.json());
	}

	private static synchronized Response updateProfile(String phone, String signedIn, JSONObject body) throws JSONException {
		if (!phone.equals(signedIn))
			return error(Status.FORBIDDEN, "sign in as this user first");
		User u = users.get(phone);
		String name = body.optString("name"), avatar = body.optString("avatar_url");
		if (!isEmpty(name) && !name.equals(u.name))
			for (User other : users.values())
				if (other.name.equals(name))
					return error(Status.BAD_REQUEST, "the nickname " + name + " is already taken");
		if (!isEmpty(name))
			u.name = name;
		if (!isEmpty(avatar) && !avatar.equals("null"))
			u.avatar = avatar;
		return json(Status.OK, u.json());
	}

	private static synchronized Response changePassword(String phone, String signedIn, JSONObject body) throws JSONException {
		if (!phone.equals(signedIn))
			return error(Status.FORBIDDEN, "sign in as this user first");
		User u = users.get(phone);
		if (!u.password.equals(body.optString("original_password")))
			return error(Status.BAD_REQUEST, "the original password is wrong");
		if (isEmpty(body.optString("password")))
			return error(Status.BAD_REQUEST, "the new password is empty");
		u.password = body.getString("password");
		return json(Status.OK, u.json());
	}

	// ---- uploads, images, feedback, chat

	private static synchronized Response upload(String signedIn, String file) throws JSONException, IOException {
		if (signedIn == null)
			return error(Status.UNAUTHORIZED, "sign in first");
		byte[] bytes = file == null ? new byte[0] : Files.readAllBytes(Paths.get(file));
		if (bytes.length == 0)
			return error(Status.EXPECTATION_FAILED, "no image in the upload");
		String name = "upload-" + (uploads.size() + 1) + (isJpeg(bytes) ? ".jpg" : ".png");
		uploads.put(name, bytes);
		return json(Status.CREATED, new JSONObject().put("location", BASE + "/img/" + name));
	}

	private static boolean isJpeg(byte[] b) {
		return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	/**
	 * An image, at the size its "@..w_..h.png" suffix asks for: the seeded ones are drawn in their solid colour,
	 * uploaded ones are scaled (or sent as stored when there is no suffix or they do not decode).
	 */
	private static Response image(String name, String size) throws JSONException, IOException {
		byte[] stored;
		synchronized (RadioApi.class) {
			stored = uploads.get(name);
		}
		JSONObject spec = data.getJSONObject("images").optJSONObject(name);
		BufferedImage img;
		if (stored != null) {
			img = ImageIO.read(new ByteArrayInputStream(stored));
			if (img == null || size == null)
				return NanoHTTPD.newFixedLengthResponse(Status.OK, isJpeg(stored) ? "image/jpeg" : "image/png",
						new ByteArrayInputStream(stored), stored.length);
			int w = dimension(size, "w", img.getWidth()), h = dimension(size, "h", img.getHeight());
			BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					scaled.setRGB(x, y, img.getRGB(x * img.getWidth() / w, y * img.getHeight() / h));
			img = scaled;
		} else if (spec != null) {
			int w = dimension(size, "w", spec.getInt("width")), h = dimension(size, "h", spec.getInt("height"));
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[w * h];
			Arrays.fill(pixels, Integer.parseInt(spec.getString("color").substring(1), 16));
			img.setRGB(0, 0, w, h, pixels, 0, w);
		} else {
			return null;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		if (StubServer.cut(name))
			return cutOff(png.toByteArray());
		return NanoHTTPD.newFixedLengthResponse(Status.OK, "image/png", new ByteArrayInputStream(png.toByteArray()), png.size());
	}

	/** The first half of the bytes, then the connection drops (a chunked answer with no end). */
	private static Response cutOff(byte[] bytes) {
		InputStream half = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, bytes.length / 2), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("network down");
			}
		});
		Response r = NanoHTTPD.newChunkedResponse(Status.OK, "image/png", half);
		r.closeConnection(true);
		return r;
	}

	/** The width ("w") or height ("h") named in a size suffix like 480w_211h or 43h_43w, else the default. */
	private static int dimension(String size, String unit, int otherwise) {
		Matcher m = Pattern.compile("(\\d+)" + unit).matcher(size == null ? "" : size);
		return m.find() ? Math.max(1, Math.min(2048, Integer.parseInt(m.group(1)))) : otherwise;
	}

	private static synchronized Response feedback(String content) throws JSONException {
		if (isEmpty(content))
			return error(Status.BAD_REQUEST, "content is required");
		feedbackCount++;
		System.out.println("Feedback " + feedbackCount + ": " + content);
		return json(Status.CREATED, new JSONObject().put("id", feedbackCount));
	}

	private static Response postMessage(String topic, String signedIn, JSONObject body) throws JSONException {
		if (signedIn == null)
			return error(Status.UNAUTHORIZED, "sign in first");
		String text = body.optString("message");
		if (isEmpty(text))
			return error(Status.BAD_REQUEST, "message is required");
		User u;
		synchronized (RadioApi.class) {
			u = users.get(signedIn);
		}
		return json(Status.CREATED, ChatRoom.get(topic).add(u.name, u.avatar, text, System.currentTimeMillis()));
	}
}
