/*
 * Feeds ParserTool malformed JSON replies and checks what each parser returns. List parsers keep
 * the items before the first entry missing a field and give an empty list for a reply that is not
 * JSON. A single-bean parser leaves fields unset past a failing field, and the violation parser
 * returns null when the reply is not a JSON object.
 */
package com.galvenia.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvenia.android.AppTest;
import com.galvenia.android.Bean.CarIlligalBean;
import com.galvenia.android.Bean.FriendShangjiaBean;
import com.galvenia.android.Bean.PictureBean;

import java.util.ArrayList;

import org.junit.Test;

public class ParserToolTest extends AppTest {

	/** A list keeps the items before its first bad entry; a broken reply gives an empty list. */
	@Test
	public void listsStopAtTheFirstBadEntry() {
		ArrayList<PictureBean> pics = ParserTool.parserPictureSpeak("{\"pic\":[{\"title\":\"a\",\"image\":\"i1\",\"url\":\"u1\"},"
				+ "{\"title\":\"b\",\"image\":\"i2\"},{\"title\":\"c\",\"image\":\"i3\",\"url\":\"u3\"}]}");
		// The second picture lacks "url", so parsing stops there and the complete third entry is
		// dropped too: three entries give one item.
		assertEquals(1, pics.size());
		assertEquals("a", pics.get(0).getPicTitle());
		assertEquals("u1", pics.get(0).getPicWebPage());

		// The carousel expects a top-level array whose items hold a "data" object; the second item
		// has none, and a top-level object instead of an array yields an empty list.
		ArrayList<PictureBean> carousel = ParserTool.parserHomeCarousel("[{\"data\":{\"image\":\"c1\"}},{\"image\":\"c2\"}]");
		assertEquals(1, carousel.size());
		assertEquals("c1", carousel.get(0).getPictureUrl());
		assertTrue(ParserTool.parserHomeCarousel("{\"data\":{\"image\":\"c1\"}}").isEmpty());

		ArrayList<FriendShangjiaBean> used = ParserTool.parserUsedCarList("{\"friend-shangjia\":[{\"url\":\"u\",\"image\":\"i\",\"shangjia\":\"s\",\"address\":\"a\"},"
				+ "{\"url\":\"u2\",\"image\":\"i2\",\"shangjia\":\"s2\"}]}");
		// The second entry lacks "address", so only the first is kept.
		assertEquals(1, used.size());
		assertEquals("a", used.get(0).getFriendaddress());
		assertTrue(ParserTool.parserVideo("<html>error</html>").isEmpty());
	}

	/** A single bean: unset past a bad field, and the violation reply is null when it is no JSON object. */
	@Test
	public void beansOnBadReplies() {
		PictureBean big = ParserTool.parserPictureBig("{\"pic-bigpic\":[]}");
		// An empty array gives no element to read, so both fields stay null while a bean is still
		// returned.
		assertNull(big.getPictureUrl());
		assertNull(big.getPicWebPage());

		assertNull(ParserTool.parserCarIlligalBean("<html>error</html>"));
		CarIlligalBean car = ParserTool.parserCarIlligalBean("{\"vehicle_status\":\"ok\",\"html\":\"\"}");
		assertEquals("ok", car.getStatus());
		// With an empty html field the status is still read, but the number stays null.
		assertNull(car.getNumber());

		// parserLogin returns a bean even for text that is not JSON; only its html is null.
		assertNull(ParserTool.parserLogin("not json").getHtml());
	}
}
