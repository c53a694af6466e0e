/*
 * Checks that each tile on the service home opens the expected activity, and for web tiles that
 * the url extra points under Constants.SERVER_URL. The reading tile is tapped twice. As a guest it
 * stays on the home screen with a sign-in toast. After signing in it opens a page whose URL
 * carries the user ID.
 */
package com.do1.thzhd.activity.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.common.WapViewActivity2;
import com.do1.thzhd.activity.wc.WcHome;
import com.do1.thzhd.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class ServiceHomeTest {

	@Test
	public void tilesOpenTheirScreensAndPagesOnTheSettingsHost() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.launch(ServiceHome.class);
		// The reading page needs a signed-in user: the server refuses a guest.
		app.tap("书籍阅览").idle(1500);
		assertTrue(app.current() instanceof ServiceHome);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		AppDriver.signIn("dy1001", "123456");
		// Waits up to 5000 ms for the web screen, because the tile does not open it as soon as it
		// is tapped.
		app.tap("书籍阅览").idleUntil(() -> app.current() instanceof WapViewActivity2, 5000);
		assertEquals(Constants.SERVER_URL + "site/study?user_id=dy1001", app.current().getIntent().getStringExtra("url"));
		assertTrue(app.screen().contains("书籍阅览"));
		app.back().tap("无线生活");
		assertTrue(app.current() instanceof WapViewActivity);
		// Both web activities receive their address in the url extra, so each check reads it from
		// the launching intent.
		assertEquals(Constants.SERVER_URL + "site/guangzhou.wxcs.cn", app.current().getIntent().getStringExtra("url"));
		app.back().tap("广州志愿时");
		assertEquals(Constants.SERVER_URL + "site/125cn.net/", app.current().getIntent().getStringExtra("url"));
		app.back().tap("法律服务");
		assertTrue(app.current() instanceof LawHome);
		app.back().tap("专家咨询");
		assertTrue(app.current() instanceof WcHome);
		app.back().tap("网格");
		assertTrue(app.current() instanceof GridActivity);
	}
}
