/*
 * Covers the masses section reached from the index tile. Each list opens, notices load more pages
 * and open web pages, diary tabs switch lists, surveys validate answers and show vote counts, and
 * feedback goes to a picked department. Web pages are checked twice: by the title on screen, and
 * by fetching the WebView's last URL and searching the body. Feedback sent by the app is read from
 * MassesRoutes.FEEDBACK.
 */
package com.do1.thzhd.activity.masses;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.MassesRoutes;

@RunWith(RobolectricTestRunner.class)
public class MassesTest {

	/**
	 * Starts the server before launching, so tests that begin here need no other setup.
	 */
	private static AppDriver index() throws Exception {
		AppDriver.server();
		return AppDriver.launch(IndexActivity.class).tap("MassesIndexActivity");
	}

	/**
	 * Unlike LawyersTest.until, this does not assert; callers check the screen afterwards when a
	 * timeout must fail.
	 */
	private static AppDriver waitFor(AppDriver app, String text) {
		return app.idleUntil(() -> app.screen().contains(text), 10000);
	}

	/**
	 * Fetches the last URL the WebView loaded with BaseActivity.http, so the page body can be
	 * searched.
	 */
	private static String page(AppDriver app) throws Exception {
		return BaseActivity.http(shadowOf((WebView) app.current().findViewById(R.id.wap_web)).getLastLoadedUrl(), null, null);
	}

	@Test
	public void indexOpensEachList() throws Exception {
		AppDriver app = index();
		assertTrue(app.screen().contains("群众路线"));
		Class<?>[] opened = { MassesNoticeActivity.class, PeopleConditionsListActivity.class, PeopleWillListActivity.class,
				PeopleOptionActivity.class };
		String[] tiles = { "活动通知", "民情日记", "民意调查", "群众留言" };
		// tiles and opened are paired by index, so both arrays must keep the same order and
		// length.
		for (int i = 0; i < tiles.length; i++) {
			app.tap(tiles[i]);
			assertEquals(opened[i], app.current().getClass());
			app.back();
		}
	}

	@Test
	public void noticesPageByTypeAndOpenTheirPages() throws Exception {
		AppDriver app = waitFor(index().tap("活动通知").tap("先进典型"), "第3期");
		MassesNoticeListActivity list = (MassesNoticeListActivity) app.current();
		// The first load fills 10 rows; selecting row 9, the last one, makes the list load the
		// next page, which brings the total to 12.
		assertEquals(10, list.mSlpControll.getmListData().size());
		((ListView) list.findViewById(android.R.id.list)).setSelection(9);
		app.idleUntil(() -> list.mSlpControll.getmListData().size() == 12, 10000);
		assertEquals(12, list.mSlpControll.getmListData().size());
		app.tap("第2期").idleUntil(() -> app.current() instanceof WapViewActivity, 10000);
		assertTrue(app.screen().contains("先进典型详情"));
		assertTrue(page(app).contains("先进典型事迹（第2期）"));

		// Two back() calls leave the web page and the first type's list, reaching the notice
		// screen to pick another type.
		waitFor(app.back().back().tap("活动简报"), "积雪");
		assertTrue(app.screen().contains("党员志愿者清扫社区积雪 | 已浏览0次"));
		// The second type's list must not show the first type's items, so each list holds only the
		// rows for its own type.
		assertTrue(!app.screen().contains("先进典型事迹"));
	}

	@Test
	public void diaryTabsSwitchTheList() throws Exception {
		AppDriver app = waitFor(index().tap("民情日记"), "取暖");
		assertTrue(!app.screen().contains("之江新语"));
		// The bt_study tab swaps the list: its entry appears, and the first tab's entry must be
		// gone.
		waitFor(app.tap(R.id.bt_study), "之江新语");
		assertTrue(!app.screen().contains("取暖"));
		app.tap("之江新语").idleUntil(() -> app.current() instanceof WapViewActivity, 10000);
		assertTrue(app.screen().contains("学习心得详情"));
		assertTrue(page(app).contains("读《之江新语》心得"));
	}

	@Test
	public void surveyAnsweredInFullShowsTheCountedResults() throws Exception {
		assertTrue(AppDriver.signIn("dy1001", "123456"));
		AppDriver app = waitFor(waitFor(index().tap("民意调查"), "作风评议").tap("作风评议"), "不密切");
		// One option is tapped per question before submitting, and the counts checked below
		// include this answer.
		app.tap("不密切").tap("明显").tap(R.id.submit);
		waitFor(app, "提交成功");
		waitFor(app, "票");
		// The expected figures match 21 votes per question: 4/21 rounds to 19%, 11/21 to 52% and
		// 9/21 to 43%.
		assertTrue(app.screen(), app.screen().contains("不密切：4票（19%） ← 我的选择"));
		assertTrue(app.screen().contains("明显：11票（52%） ← 我的选择"));
		assertTrue(app.screen().contains("密切：9票（43%）"));
		assertEquals(PeopleWillQuestionActivity.class, app.current().getClass());
	}

	@Test
	public void surveyAnsweredSignedOutStillShowsTheResults() throws Exception {
		AppDriver app = waitFor(waitFor(index().tap("民意调查"), "满意度").tap("满意度"), "信息公开");
		app.tap("基本满意").tap("服务态度").tap("偶尔参加").tap(R.id.submit);
		waitFor(app, "票");
		assertTrue(app.screen(), app.screen().contains("服务态度：8票"));
		assertEquals(PeopleWillQuestionActivity.class, app.current().getClass());
	}

	@Test
	public void surveyMustBeAnsweredInFullAndEmptyOneSaysSo() throws Exception {
		AppDriver app = waitFor(waitFor(index().tap("民意调查"), "满意度").tap("满意度"), "信息公开");
		app.tap(R.id.submit);
		// Submitting with no answers gives the same toast as submitting with some answers missing,
		// and the submit button stays on screen.
		assertEquals("请将调查答完整", ShadowToast.getTextOfLatestToast());
		app.tap("基本满意").tap("服务态度").tap(R.id.submit);
		assertEquals("请将调查答完整", ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen().contains("提交"));

		// This survey has no questionnaire, so the test waits for the toast rather than a screen;
		// submitting there repeats the same toast.
		app.back().tap("志愿服务").idleUntil(() -> "暂无问卷信息".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("暂无问卷信息", ShadowToast.getTextOfLatestToast());
		app.tap(R.id.submit);
		assertEquals("暂无问卷信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackToAPickedDepartmentIsKept() throws Exception {
		AppDriver app = index().tap("群众留言").tap(R.id.masses_button);
		waitFor(app, "纪委").tap("纪委");
		assertTrue(app.screen().contains("@纪委"));
		app.type(R.id.edit_phone, "13912345678").type(R.id.edit_content, "楼道灯坏了").tap(R.id.submit);
		app.idleUntil(() -> app.current() instanceof MassesIndexActivity, 10000);
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		// The last kept feedback body is read as text and must carry the department, the message
		// and the phone typed above.
		String kept = MassesRoutes.FEEDBACK.get(MassesRoutes.FEEDBACK.size() - 1).toString();
		assertTrue(kept, kept.contains("\"Department\":\"纪委\"") && kept.contains("楼道灯坏了") && kept.contains("13912345678"));
	}

	@Test
	public void feedbackChecksPhoneMessageAndDepartment() throws Exception {
		// The count is taken first, and every refused submit below must leave it unchanged.
		int kept = MassesRoutes.FEEDBACK.size();
		AppDriver app = index().tap("群众留言");
		app.type(R.id.edit_phone, "12345").type(R.id.edit_content, "意见").tap(R.id.submit);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// An empty phone passes its check, so this refusal comes from the empty message; the next
		// submit has a message and still no phone, and reaches the department check.
		app.type(R.id.edit_phone, "").type(R.id.edit_content, "").tap(R.id.submit);
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		app.type(R.id.edit_content, "意见").tap(R.id.submit);
		assertEquals("请先@部门", ShadowToast.getTextOfLatestToast());
		app.idle(500);
		assertEquals(PeopleOptionActivity.class, app.current().getClass());
		assertEquals(kept, MassesRoutes.FEEDBACK.size());
	}
}
