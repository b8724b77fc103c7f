// Stand-in for the radio service's chat at www.radio.example, for tests and README runs: each topic's messages
// in memory (seeded by RadioApi from stubs/data/radio.json) and the websocket /api/msg/subscribe?topic=..&count=..
// (opened a second late when a test asks for a slow connection) that sends the last messages, older ones on
// {"last_received":..,"count":..}, and every new message.
package stubserver;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketFrame;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChatRoom {

	static final String SUBSCRIBE = "/api/msg/subscribe";
	private static final Map<String, ChatRoom> rooms = new HashMap<String, ChatRoom>();

	/** Oldest first; "received" (microseconds since the epoch) is unique and rising. */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<Subscriber> subscribers = new ArrayList<Subscriber>();
	private long lastReceived;

	static synchronized ChatRoom get(String topic) {
		ChatRoom room = rooms.get(topic);
		if (room == null)
			rooms.put(topic, room = new ChatRoom());
		return room;
	}

	/** Stores a message sent at the given time and pushes it to the topic's subscribers. */
	synchronized JSONObject add(String sender, String avatarUrl, String text, long millis) throws JSONException {
		lastReceived = Math.max(lastReceived + 1, millis * 1000);
		JSONObject message = new JSONObject().put("message", text).put("received", lastReceived).put("sender", sender)
				.put("avatar_url", avatarUrl == null ? JSONObject.NULL : avatarUrl);
		messages.add(message);
		String push = batch(messages.size() - 1, messages.size());
		for (Subscriber s : new ArrayList<Subscriber>(subscribers))
			s.push(push);
		return message;
	}

	private String batch(int from, int to) throws JSONException {
		return new JSONObject().put("data", new JSONArray(messages.subList(Math.max(0, from), to))).toString();
	}

	/** Up to count messages received before the given time. */
	private synchronized String before(long received, int count) throws JSONException {
		int end = 0;
		while (end < messages.size() && messages.get(end).getLong("received") < received)
			end++;
		return batch(end - count, end);
	}

	static NanoWSD.WebSocket subscribe(IHTTPSession handshake) {
		Map<String, String> params = handshake.getParms();
		StubServer.waitIfSlow(params.get("topic"));
		int count;
		try {
			count = Integer.parseInt(params.get("count"));
		} catch (NumberFormatException e) {
			count = 10;
		}
		return get(params.get("topic")).new Subscriber(handshake, count);
	}

	private final class Subscriber extends NanoWSD.WebSocket {
		private final int count;

		Subscriber(IHTTPSession handshake, int count) {
			super(handshake);
			this.count = count;
		}

		@Override
		protected void onOpen() {
			synchronized (ChatRoom.this) {
				subscribers.add(this);
				try {
					push(batch(messages.size() - count, messages.size()));
				} catch (JSONException e) {
					push("{\"error\":\"" + e.getMessage() + "\"}");
				}
			}
		}

		@Override
		protected void onMessage(WebSocketFrame frame) {
			String reply;
			try {
				JSONObject request = new JSONObject(frame.getTextPayload());
				reply = before(request.getLong("last_received"), request.optInt("count", 10));
			} catch (JSONException e) {
				reply = "{\"error\":\"bad request: " + e.getMessage().replace('"', '\'') + "\"}";
			}
			push(reply);
		}

		void push(String text) {
			try {
				send(text);
			} catch (IOException e) {
				leave();
			}
		}

		private void leave() {
			synchronized (ChatRoom.this) {
				subscribers.remove(this);
			}
		}

		@Override
		protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
			leave();
		}

		@Override
		protected void onPong(WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
			leave();
		}
	}
}
