// Stand-in server for tests and README runs: it plays every host the app talks to (stubs/hosts maps them to
// 127.0.0.1). HTTP and websocket share 127.0.0.1:80, https (key from -Dstub.keystore) is on 127.0.0.1:443;
// each request goes by its Host header to RadioApi (the radio host) or to TabFeeds (every other host). For the
// tests it counts the requests by host and path, and keeps the scheme that each path last came over.
package stubserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

public class StubServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static boolean started;

	/** Starts the http/websocket and https listeners once; ports already bound (an earlier start) are left as they are. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		RadioApi.load();
		listen(new Listener(80));
		String keystore = System.getProperty("stub.keystore");
		if (keystore == null) {
			System.out.println("StubServer: no -Dstub.keystore, https not started");
			return;
		}
		Listener https = new Listener(443);
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			https.makeSecure(NanoHTTPD.makeSSLSocketFactory(ks, kmf), null);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("cannot load " + keystore, e);
		}
		listen(https);
	}

	private static void listen(Listener server) {
		try {
			// no read timeout: chat websockets stay open while idle
			server.start(0, true);
			System.out.println("StubServer: listening on 127.0.0.1:" + server.getListeningPort());
		} catch (BindException e) {
			System.out.println("StubServer: port already bound, carrying on (" + e.getMessage() + ")");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The code the SMS gateway last sent to this phone, or null. */
	public static String lastSmsCode(String phone) {
		// kept in a system property so that every class loader (test sandboxes) sees the same gateway
		return System.getProperty("stubserver.sms." + phone);
	}

	/** "http" or "https": the scheme that the last request for this path came over, or null. */
	public static String lastScheme(String path) {
		return System.getProperty("stubserver.scheme." + path);
	}

	/** Makes the code last sent to this phone expire, as if its lifetime had passed. */
	public static void expireSmsCode(String phone) {
		System.setProperty("stubserver.expired." + phone, lastSmsCode(phone));
	}

	static boolean expired(String phone, String code) {
		return code.equals(System.getProperty("stubserver.expired." + phone));
	}

	/** How many requests came for this host and path, e.g. "www.radio.example/img/a.png". */
	public static int requests(String hostAndPath) {
		return Integer.getInteger("stubserver.requests." + hostAndPath, 0);
	}

	private static synchronized void count(String hostAndPath) {
		System.setProperty("stubserver.requests." + hostAndPath, String.valueOf(requests(hostAndPath) + 1));
	}

	/** Makes the next download of this radio image break off halfway, as when the network drops. */
	public static void cutNextDownload(String image) {
		System.setProperty("stubserver.cut." + image, "true");
	}

	static boolean cut(String image) {
		return System.clearProperty("stubserver.cut." + image) != null;
	}

	/** Makes the next connection to this chat room take a second to open, as over a slow network. */
	public static void slowNextConnection(String topic) {
		System.setProperty("stubserver.slow." + topic, "true");
	}

	static void waitIfSlow(String topic) {
		if (System.clearProperty("stubserver.slow." + topic) == null)
			return;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void sendSms(String phone, String code) {
		System.setProperty("stubserver.sms." + phone, code);
		System.out.println("SMS to " + phone + ": " + code);
	}

	/** One port: http (or https) and websocket, routed by the Host header. */
	private static final class Listener extends NanoWSD {

		Listener(int port) {
			super("127.0.0.1", port);
		}

		private static String host(IHTTPSession session) {
			String host = session.getHeaders().get("host");
			return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		}

		@Override
		public Response serve(IHTTPSession session) {
			if (isWebsocketRequested(session) && !(RadioApi.HOST.equals(host(session))
					&& ChatRoom.SUBSCRIBE.equals(session.getUri()) && session.getParms().get("topic") != null))
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such websocket");
			return super.serve(session);
		}

		@Override
		protected WebSocket openWebSocket(IHTTPSession handshake) {
			return ChatRoom.subscribe(handshake);
		}

		@Override
		protected Response serveHttp(IHTTPSession session) {
			Map<String, String> files = new HashMap<String, String>();
			try {
				session.parseBody(files);
			} catch (IOException | ResponseException e) {
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
			}
			Map<String, String> params = session.getParms();
			String host = host(session);
			System.setProperty("stubserver.scheme." + session.getUri(), getListeningPort() == 443 ? "https" : "http");
			count(host + session.getUri());
			Response response;
			try {
				response = RadioApi.HOST.equals(host) ? RadioApi.serve(session, params, files)
						: TabFeeds.serve(session, host, params);
			} catch (RuntimeException e) {
				e.printStackTrace();
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
			}
			return response != null ? response
					: newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + host + session.getUri());
		}
	}
}
