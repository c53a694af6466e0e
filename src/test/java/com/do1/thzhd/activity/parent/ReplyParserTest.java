/*
 * Checks the reply parser that the list screens share. Each JSON body is passed through
 * Entryption.encode first, so the parser gets it in the form it reads; then the ResultObject's
 * success flag, description, rows, page count and data map are asserted. Lists and paged objects
 * come first, then failure codes and bodies that do not parse.
 */
package com.do1.thzhd.activity.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.util.Entryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared {code, desc, data} reply parser. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParserTest {

	/**
	 * Encoding here lets each case be written as plain JSON.
	 */
	private static ResultObject parse(String json) throws Exception {
		return BaseListActivity.DATAPARSER.parseData(Entryption.encode(json));
	}

	@Test
	public void readsListsAndPagedObjects() throws Exception {
		ResultObject list = parse("{\"code\":1,\"desc\":\"ok\",\"data\":[{\"ID\":\"a\"},{\"ID\":\"b\"}]}");
		assertTrue(list.isSuccess());
		assertEquals("ok", list.getDesc());
		assertEquals("b", list.getListMap().get(1).get("ID"));

		// A code given as the string "1" still counts as success; under a data object, list holds
		// the rows, total_pages gives the page count and any other key, such as AllScore, goes to
		// the data map.
		ResultObject paged = parse("{\"code\":\"1\",\"data\":{\"list\":[{\"ID\":\"c\"}],\"total_pages\":3,\"AllScore\":42}}");
		assertTrue(paged.isSuccess());
		assertEquals(1, paged.getListMap().size());
		assertEquals(3, paged.getTotalPage());
		assertEquals(42, paged.getDataMap().get("AllScore"));

		// Without total_pages, a list with one row gives one page and an empty list gives zero
		// pages.
		assertEquals(1, parse("{\"code\":1,\"data\":{\"list\":[{\"ID\":\"d\"}]}}").getTotalPage());
		assertEquals(0, parse("{\"code\":1,\"data\":{\"list\":[]}}").getTotalPage());
	}

	@Test
	public void failureCodeAndBadBodyAreNotSuccess() throws Exception {
		ResultObject refused = parse("{\"code\":0,\"desc\":\"用户名或密码错误\",\"data\":[{\"ID\":\"e\"}]}");
		assertFalse(refused.isSuccess());
		assertEquals("用户名或密码错误", refused.getDesc());
		// the failure still carries the parsed list (the study screens read it there)
		assertEquals(1, refused.getListMap().size());

		// Passed without encoding, so the parser gets text that is neither encoded nor JSON; it
		// must report failure with an empty list, not throw.
		ResultObject bad = BaseListActivity.DATAPARSER.parseData("<html>502 Bad Gateway</html>");
		assertFalse(bad.isSuccess());
		assertTrue(bad.getListMap().isEmpty());
		assertFalse(parse("not json").isSuccess());
	}
}
