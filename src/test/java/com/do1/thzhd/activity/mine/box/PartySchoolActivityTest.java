/*
 * Opens the party school screen from the index and checks its rows. The timetable row opens a web
 * page whose fetched body holds the expected course. The teaching list loads 10 rows, grows to 13
 * after its last row is selected, and opens the page for an item from the second load.
 */
package com.do1.thzhd.activity.mine.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.IndexActivity;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartySchoolActivityTest {

	/**
	 * Fetches the last URL the WebView loaded with BaseActivity.http, so page content can be
	 * searched.
	 */
	private static String page(AppDriver app) throws Exception {
		String url = shadowOf((WebView) app.current().findViewById(R.id.wap_web)).getLastLoadedUrl();
		return BaseActivity.http(url, null, null);
	}

	@Test
	public void rowsOpenTheirPagesAndTheTeachingListPages() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.launch(IndexActivity.class).tap("PartySchoolActivity");
		app.tap("课程表").idleUntil(() -> app.current() instanceof WapViewActivity, 10000);
		assertTrue(app.screen(), app.screen().contains("课程表"));
		assertTrue(page(app).contains("专题党课"));

		app.back().tap("教学风采").idleUntil(() -> app.screen().contains("第10期"), 10000);
		ListView list = (ListView) app.current().findViewById(android.R.id.list);
		assertEquals(10, ((TeachingMienActivity) app.current()).mSlpControll.getmListData().size());
		// Selecting row 9, the last of the first 10, makes the list load more; three further rows
		// bring it to 13.
		list.setSelection(9);
		app.idleUntil(() -> ((TeachingMienActivity) app.current()).mSlpControll.getmListData().size() == 13, 10000);
		assertEquals(13, ((TeachingMienActivity) app.current()).mSlpControll.getmListData().size());

		// The 11th item exists only after that second load, so it is tapped once the list has
		// grown.
		app.tap("第11期").idleUntil(() -> app.current() instanceof WapViewActivity, 10000);
		assertTrue(app.screen().contains("两学一做"));
		assertTrue(page(app).contains("教学风采第11期"));
	}
}
