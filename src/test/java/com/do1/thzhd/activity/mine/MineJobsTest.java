/*
 * Runs the personal-area jobs after signing in through AppDriver.signIn: joining a party branch,
 * the points ranking, quizzes, the agency appraisal survey, the talent test, the about screen and
 * version comparison. The join request is checked in MineRoutes.APPLICATIONS. The other checks
 * read screen text, toasts, list adapters or intents sent outside the app.
 */
package com.do1.thzhd.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity2;
import com.do1.thzhd.activity.mine.minzhu.MinzhuServeryActivity;
import com.do1.thzhd.activity.mine.rencai.RencaiActivity;
import com.do1.thzhd.activity.mine.user.AboutActivity;
import com.do1.thzhd.info.VersionUpdateCusService;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.widght.scoll.SwitchViewDemoActivity;

import stubserver.MineRoutes;

/** The "mine" jobs, each from its screen against the stand-in server, signed in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	/**
	 * Fails at once if sign-in returns false, so later failures cannot come from a missing
	 * session.
	 */
	private static void signIn(String id, String pwd) throws Exception {
		assertTrue(AppDriver.signIn(id, pwd));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void joinTheParty() throws Exception {
		signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(SelectPartyActivity.class);
		app.tap("下一步");
		assertEquals("请先选择党支部", toast());
		// Each search idles 1000 ms so the results are listed before a row is tapped.
		app.type(R.id.edit_search, "党支部").tap("搜索").idle(1000);
		app.tap("教育系统党支部");
		// A new search drops the pick made in the old list.
		app.type(R.id.edit_search, "社区").tap("搜索").idle(1000);
		assertFalse(app.screen().contains("第二党支部"));
		app.tap("下一步");
		assertEquals("请先选择党支部", toast());
		app.type(R.id.edit_search, "第二").tap("搜索").idle(1000).tap("第二党支部").tap("下一步").idle(500);
		assertTrue(app.current() instanceof IntoPartySubmitActivity);
		// The submit screen must show the picked branch together with a phone number.
		assertTrue(app.screen(), app.screen().contains("第二党支部") && app.screen().contains("13800001001"));

		app.tap("提交申请");
		assertEquals("请把申请资料填写完整", toast());
		app.type(R.id.Nation, "汉族").type(R.id.NativePlace, "广东广州").type(R.id.StudyyAndWorkCompany, "区政务中心")
				.type(R.id.WorkAddress, "天河路1号").type(R.id.Address, "天河路2号").type(R.id.txtcontent, "我志愿加入中国共产党");
		// Opens the date picker and accepts its default date, so Birthday is filled without
		// typing.
		app.tap(R.id.Birthday).tap("OK");
		app.tap("提交申请").idle(1500);
		assertTrue(app.current() instanceof PersonInfoActivity);
		// The kept application must name b02, the branch picked after the last search, not the one
		// picked before it.
		JSONObject kept = MineRoutes.APPLICATIONS.get(MineRoutes.APPLICATIONS.size() - 1);
		assertEquals("b02", kept.getString("BranchID"));
		assertEquals("我志愿加入中国共产党", kept.getString("Content"));
	}

	@Test
	public void pointsRankingIsOrderedAndMarksTheUser() throws Exception {
		signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(PersonIntegralRankActivity.class).idle(1500);
		ListView mine = (ListView) app.current().findViewById(R.id.myListView);
		checkOrder(mine);
		// Exactly one row, the signed-in user's, must carry the jifenpaiming_bg2 colour; every
		// other row must not.
		int marked = 0;
		for (int i = 0; i < mine.getAdapter().getCount(); i++) {
			View row = mine.getAdapter().getView(i, null, mine);
			boolean own = "dy1001".equals(item(mine.getAdapter(), i).get("party_id"));
			int bg = ((ColorDrawable) row.getBackground()).getColor();
			assertEquals(own, bg == app.current().getResources().getColor(R.color.jifenpaiming_bg2));
			if (own) marked++;
		}
		assertEquals(1, marked);

		app.tap("积分月排名").idle(1500);
		ListView month = (ListView) app.current().findViewById(android.R.id.list);
		// The month list sits inside listLayout, which must be visible after switching tabs.
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.listLayout).getVisibility());
		checkOrder(month);
		app.tap("积分总排名").idle(1500);
		checkOrder(month);
		// The total ranking shown on this tab must start with the same person as the first list.
		assertEquals(item(mine.getAdapter(), 0).get("party_name"), item(month.getAdapter(), 0).get("party_name"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(ListAdapter adapter, int i) {
		return (Map<String, Object>) adapter.getItem(i);
	}

	/** Most points first; equal points share a rank, else the rank is the row's place. */
	private static void checkOrder(ListView list) {
		java.util.List<Map<String, Object>> rows = new java.util.ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<String, Object> row = item(list.getAdapter(), i);
			// Items that are null or lack total_int are skipped before the order is checked.
			if (row != null && row.get("total_int") != null) rows.add(row);
		}
		// More than three rows are required so that several neighbouring pairs are compared.
		assertTrue(rows.size() > 3);
		for (int i = 1; i < rows.size(); i++) {
			// Values go through string concatenation first, so either a number or a string in the
			// map parses the same way.
			int points = Integer.parseInt("" + rows.get(i).get("total_int")), before = Integer.parseInt("" + rows.get(i - 1).get("total_int"));
			assertTrue(points <= before);
			// Example: points 90, 80, 80, 70 must carry ranks 1, 2, 2, 4. A tie copies the
			// previous row's rank; otherwise the rank is the 1-based place i + 1. The first row's
			// rank is never checked.
			assertEquals(points == before ? "" + rows.get(i - 1).get("rank_num") : "" + (i + 1), "" + rows.get(i).get("rank_num"));
		}
	}

	@Test
	public void quizzesTakeAnswersAndScore() throws Exception {
		signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(TestIndexActivity.class);
		app.tap("法律知识测试").idle(1000);
		assertTrue(app.current() instanceof DuesTestActivity);
		app.tap("提交答案");
		assertEquals("请答完全部题目再提交", toast());
		// With one answer right and one wrong, the result must show 1 of 2 and reveal answer A.
		app.tap("C. 宪法").tap("B. 3月15日").tap("提交答案").idle(1000);
		assertTrue(app.screen(), app.screen().contains("答对 1 / 2 题") && app.screen().contains("正确答案：A"));

		AppDriver topics = AppDriver.launch(TestIndex2Activity.class).idle(1000);
		assertTrue(topics.screen().contains("党章党规专题"));
		// Only the topic this user may take must be listed; the other topic must not appear.
		assertFalse(topics.screen().contains("百年潮·中国梦"));
		topics.tap("进入测试").idle(1000);
		assertTrue(topics.screen(), topics.screen().contains("党章规定党员必须履行几项义务"));
	}

	@Test
	public void quizGateClosesTheScreenForAUserWhoMayNotTest() throws Exception {
		signIn("dy1002", "654321");
		AppDriver app = AppDriver.launch(TestIndex2Activity.class).idle(1000);
		assertTrue(app.screen().contains("没有参加学习测试的权限"));
		app.tap("确定");
		// Confirming the no-permission message must finish the screen.
		assertTrue(app.current().isFinishing());
	}

	@Test
	@Config(qualifiers = "w480dp-h2000dp")
	public void surveyRowsCountAnswersAndSendTheAppraisal() throws Exception {
		signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(MinzhuServeryActivity.class).idle(1000);
		ListView list = (ListView) app.current().findViewById(R.id.minzhu_list);
		assertTrue(app.screen().contains("已评议 0 / 4 个机关"));
		// Picks result_a on the first three rows, so the counter reads 3 of 4.
		for (int i = 0; i < 3; i++) list.getChildAt(i).findViewById(R.id.result_a).performClick();
		app.idle(300);
		assertTrue(app.screen().contains("已评议 3 / 4 个机关"));
		app.tap("提交评议");
		assertEquals("请对所有机关进行评议", toast());
		View last = list.getChildAt(3);
		// result_d on the last row requires a reason; the short one set below is refused.
		last.findViewById(R.id.result_d).performClick();
		((android.widget.EditText) last.findViewById(R.id.VoteDesc)).setText("太短");
		app.tap("提交评议");
		assertEquals("请填写不满意原因,不少于10个字!", toast());
		((android.widget.EditText) last.findViewById(R.id.VoteDesc)).setText("窗口办事排队时间太长，效率有待提高");
		// A reason deleted again is not sent.
		((android.widget.EditText) last.findViewById(R.id.VoteDesc)).setText("");
		// The toast is reset so the next check proves a new toast appeared rather than reading the
		// earlier one.
		ShadowToast.reset();
		app.tap("提交评议");
		assertEquals("请填写不满意原因,不少于10个字!", toast());
		((android.widget.EditText) last.findViewById(R.id.VoteDesc)).setText("窗口办事排队时间太长，效率有待提高");
		app.tap("提交评议").idle(1000);
		assertEquals("评议已提交，感谢您的参与", toast());
		// txtresult on the row opens that agency's results, which include the vote just sent.
		last.findViewById(R.id.txtresult).performClick();
		app.idle(1000);
		assertTrue(app.screen(), app.screen().contains("区城市管理局") && app.screen().contains("不满意：6 票"));
	}

	@Test
	public void talentTestShowsTheDescriptionAndOpensThePage() throws Exception {
		signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(RencaiActivity.class).idle(1000);
		// The expected text starts with a newline and a full-width space, so the description must
		// keep its leading indent.
		assertTrue(app.screen(), app.screen().contains("\n　　人才测评共包含6个测评产品"));
		app.tap("开始测评").idle(1000);
		assertTrue(app.current() instanceof WapViewActivity2);
		// Only the path and user_id are checked, so the host part of the URL is free.
		assertTrue(app.current().getIntent().getStringExtra("url").contains("mine/rencaiPage?user_id=dy1001"));
	}

	@Test
	public void aboutOffersTheNewerVersionReplaysTheGuideAndDials() throws Exception {
		signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(AboutActivity.class);
		assertTrue(app.screen().contains("v1.0"));
		app.tap("联系电话");
		Intent dial = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A DIAL intent with the number as a tel: URI; nothing is called directly.
		assertEquals("tel:55501234", dial.getDataString());
		app.tap("功能介绍");
		Activity pages = app.current();
		assertTrue(pages instanceof SwitchViewDemoActivity);
		// Opening the guide from the about screen must leave Constants.switType at 2.
		assertEquals(2, Constants.switType);
		app.tap("下一页").tap("下一页").tap("开始使用");
		// pages is kept so the finishing check targets the guide even after app.current() changes.
		assertTrue(pages.isFinishing());

		// The update is forced: no "later", and Back does not close the offer.
		AppDriver update = AppDriver.launch(AboutActivity.class).tap("检查更新").idle(1000).back();
		assertTrue(update.screen(), update.screen().contains("发现新版本 v1.2") && !update.screen().contains("以后再说"));
	}

	@Test
	public void versionsCompareByNumberPartByPart() {
		assertTrue(VersionUpdateCusService.compareVersion("1.2", "1.0") > 0);
		// Parts are compared as numbers: 10 beats 9 although "1.10" sorts before "1.9" as text.
		// The results also show that "1.0" equals "1", that "1.0" is below "1.0.1", and that a
		// leading v does not count.
		assertTrue(VersionUpdateCusService.compareVersion("1.10", "1.9") > 0);
		assertTrue(VersionUpdateCusService.compareVersion("1.0", "1.0.1") < 0);
		assertEquals(0, VersionUpdateCusService.compareVersion("1.0", "1"));
		assertEquals(0, VersionUpdateCusService.compareVersion("v2.1", "2.1"));
	}
}
