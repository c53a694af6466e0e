/*
 * Drives three news list screens against the stub server through AppDriver and checks what each
 * item opens. The first test pages a notice list and opens a row. It then picks a column tab and
 * checks that the list shows only that column's items. Each opened row must be a WapViewActivity
 * whose title extra matches and whose url extra, when fetched, returns the item's page. The second
 * test changes a loaded row's id so that the detail lookup fails. It then checks that the list
 * stays open and a toast explains why.
 */
package com.do1.thzhd.activity.infomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void server() throws Exception {
		// The server address has to point at the stub before any screen launches, because the
		// lists request their data as they start.
		AppDriver.server();
	}

	/** The news lists page through the server's items and open an item's page. */
	@Test
	public void newsListsPageAndOpenItems() throws Exception {
		AppDriver app = AppDriver.launch(NoticeListActivity.class).idle(1500);
		assertTrue(app.screen(), app.screen().contains("| 通知公告 | [通知]关于做好党员学习教育工作的通知（1） | 2026-12-27 |"));
		// The second page comes when the person reaches the end of the first.
		app.scroll().idle(1500).scroll();
		// tap matches by containment and takes the first match, so the full bracketed title is not
		// needed.
		app.tap("通知（12）").idle(1500);
		assertOpened(app, "通知公告详情", "关于做好党员学习教育工作的通知（12）");

		app = AppDriver.launch(Party19thListActivtiy.class).idle(1500);
		app.tap("栏目二").idle(1500);
		assertTrue(app.screen(), app.screen().contains("| 十九大报告解读（1） |"));
		// Items from the other column must be gone once the second tab is picked.
		assertFalse(app.screen(), app.screen().contains("十九大精神学习资讯"));
		app.tap("十九大报告解读（2）").idle(1500);
		assertOpened(app, "十九大专题", "十九大报告解读（2）");

		app = AppDriver.launch(NoticeNineteenListActivity.class).idle(1500);
		app.tap("十九大精神学习资讯（3）").idle(1500);
		assertOpened(app, "十九大资讯", "十九大精神学习资讯（3）");
	}

	private static void assertOpened(AppDriver app, String title, String page) throws Exception {
		assertEquals(WapViewActivity.class, app.current().getClass());
		Intent intent = app.current().getIntent();
		assertEquals(title, intent.getStringExtra("title"));
		// Fetching the url extra through the app's own HTTP call shows that the opened page is
		// this item's, not only that some address was passed.
		assertTrue(BaseActivity.http(intent.getStringExtra("url"), null, null).contains(page));
	}

	/** An item the server does not know is refused: the list stays and says why. */
	@Test
	@SuppressWarnings("unchecked")
	public void anUnknownItemIsRefused() {
		AppDriver app = AppDriver.launch(NoticeNineteenListActivity.class).idle(1500);
		((Map<String, Object>) ((NoticeNineteenListActivity) app.current()).mSlpControll.getmListData().get(0)).put("msg_id", "0");
		app.tap("十九大精神学习资讯（1）").idle(1500);
		assertEquals(NoticeNineteenListActivity.class, app.current().getClass());
		assertEquals("该信息不存在", ShadowToast.getTextOfLatestToast());
	}
}
