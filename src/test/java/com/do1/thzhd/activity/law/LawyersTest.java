/*
 * Tests lawyer consultations across three sign-ins: a user asks a question, a lawyer replies, and
 * the user follows up, likes and comments, after which the lawyer's points screen lists the reply
 * and the comment. A second test checks the refusals for an empty comment, a comment on oneself
 * and a comment before any reply. A third renders one adapter row directly. Questions carry
 * System.nanoTime() so they stay unique in lists that may hold earlier entries.
 */
package com.do1.thzhd.activity.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.userinfolist.InfoChildListAdapter;
import com.do1.thzhd.activity.law.userinfolist.LawCommentActivity;
import com.do1.thzhd.activity.law.userinfolist.UserInfoListActivity;
import com.do1.thzhd.activity.law.userrelpylist.LawReplyListActivity;

@RunWith(RobolectricTestRunner.class)
public class LawyersTest {

	/** Waits for the text to show, and fails if it does not. */
	static AppDriver until(AppDriver app, String text) {
		// Polls for up to 8000 ms; the assertion then turns a timeout into a failure whose message
		// includes the whole screen text.
		app.idleUntil(() -> app.screen().contains(text), 8000);
		assertTrue(text + " not on " + app.screen(), app.screen().contains(text));
		return app;
	}

	@Test
	public void consultationIsAskedRepliedFollowedUpLikedAndCommented() throws Exception {
		AppDriver.server();
		String q = "物业费纠纷怎么处理" + System.nanoTime();
		AppDriver.signIn("dy1002", "654321");
		AppDriver app = until(AppDriver.launch(LawCarlistActivity.class), "志愿律师:王律师");
		// An empty submit comes first so the toast check covers the blank-content rule before the
		// real question is typed.
		until(app.tap("王律师"), "明正律师事务所").tap("在线咨询").tap("提交");
		assertEquals("请输入咨询的内容", ShadowToast.getTextOfLatestToast());
		until(app.type(R.id.edit_content, q).tap("提交"), q);
		assertTrue(app.current() instanceof UserInfoListActivity);

		// Screens launched after this call act as the lawyer; the user's earlier screen is not
		// used again.
		AppDriver.signIn("ls2001", "888888");
		AppDriver lawyer = until(AppDriver.launch(LawReplyListActivity.class), q).tap(q).type(R.id.edit_content, "先查看物业合同约定");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(lawyer, "回复: 先查看物业合同约定");

		AppDriver.signIn("dy1002", "654321");
		AppDriver user = until(AppDriver.launch(UserInfoListActivity.class), q).tap(q);
		until(user.tap("追问").type(R.id.txtask, "需要起诉吗").tap("追问"), "提给王律师");
		until(user.tap(q), "追问: 需要起诉吗");
		until(user.tap("点赞"), "提给王律师");
		assertEquals("点赞成功!", ShadowToast.getTextOfLatestToast());
		// The first like succeeded above; reopening the same question and liking again must be
		// refused with a different toast.
		user.tap(q).tap("点赞").idle(1500);
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
		until(user.tap("点评"), "明正律师事务所").type(R.id.edit_content, "解答清楚").tap("中评").tap("提交点评").idle(1500);

		// The lawyer's points show the reply and the comment; the user's consultations lead back to the lawyer.
		Intent scores = new Intent(RuntimeEnvironment.getApplication(), MyScoreListActivity.class)
				.putExtra("username", "王律师").putExtra("lawerID", "ls2001");
		// Locale.ROOT keeps the yyyy-MM-dd text independent of the machine's locale; entries made
		// during this test carry today's date.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
		// Rows read as type | points | date: the comment row must show 5 points and the reply row
		// 1.
		AppDriver points = until(AppDriver.launch(scores), "律师点评 | 5 | " + today);
		assertTrue(points.screen().contains("咨询回复 | 1 | " + today));
		until(points.tap("咨询列表"), q).tap(q);
		until(points, "明正律师事务所");
		assertTrue(points.current() instanceof LawerDetailActivity);
	}

	@Test
	public void commentsAreRefusedWithoutTextForOneselfAndBeforeAReply() throws Exception {
		AppDriver.server();
		AppDriver.signIn("ls2001", "888888");
		// The LawyerID extra names the lawyer being commented on; here it is the signed-in
		// lawyer's own ID.
		Intent own = new Intent(RuntimeEnvironment.getApplication(), LawCommentActivity.class).putExtra("LawyerID", "ls2001");
		AppDriver app = until(AppDriver.launch(own), "明正律师事务所").tap("提交点评");
		assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());
		app.type(R.id.edit_content, "很好").tap("提交点评").idle(1500);
		assertEquals("自己不能评价自己！", ShadowToast.getTextOfLatestToast());

		AppDriver.signIn("dy1002", "654321");
		// ls2003 is another lawyer; the expected toast is the refusal for a lawyer who has not
		// replied.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), LawCommentActivity.class).putExtra("LawyerID", "ls2003");
		until(AppDriver.launch(other), "华南律师事务所").type(R.id.edit_content, "很好").tap("提交点评").idle(1500);
		assertEquals("律师未回复，不能评价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyRowWithoutItsListShowsNoActions() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The adapter is built without its list; the row string holds fields joined by "@@", and
		// the row must show an empty name and hide the like button.
		InfoChildListAdapter adapter = new InfoChildListAdapter(activity);
		adapter.setList(Arrays.asList("问题@@ls2001@@1@@null"));
		View row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals("", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.btndianzan).getVisibility());
	}
}
