/*
 * Checks that Message.jsonToList turns a websocket reply's data array into messages in their
 * order, keeping text and sender, giving the received number back as a string, adding the chat's
 * size suffix to every avatar URL and starting with the processing and error flags off, and that a
 * reply without data gives an empty list.
 */
package com.galvenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvenia.android.AppTest;

import java.util.List;

import org.junit.Test;

/** The chat's messages as Message reads them from the websocket's replies. */
public class MessageTest extends AppTest {

	@Test
	public void readsBatchesAndNothingFromOtherReplies() {
		List<Message> list = Message.jsonToList("{\"data\":[{\"message\":\"Hi\",\"received\":1735689600000000,"
				+ "\"sender\":\"Anna\",\"avatar_url\":\"http://www.radio.example/img/host-anna.png\"},"
				+ "{\"message\":\"Yo\",\"received\":1735689600000001,\"sender\":\"Lu\",\"avatar_url\":null}]}");
		assertEquals(2, list.size());
		Message first = list.get(0);
		assertEquals("Hi", first.message);
		assertEquals("Anna", first.sender);
		// The received number comes back as a string holding the same digits, so its full
		// precision is kept.
		assertEquals("1735689600000000", first.received);
		// the avatar is asked for at the chat's size; no avatar gives the key of the default picture
		assertEquals("http://www.radio.example/img/host-anna.png@43h_43w.png", first.avatar_url);
		assertEquals("null@43h_43w.png", list.get(1).avatar_url);
		assertFalse(first.isProcessing);
		assertFalse(first.isError);

		// An error reply has no data array, so the result is an empty list rather than an
		// exception.
		assertTrue(Message.jsonToList("{\"error\":\"bad request\"}").isEmpty());
	}
}
