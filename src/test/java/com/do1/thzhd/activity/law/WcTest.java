/*
 * Tests the expert consultation screens. A signed-in user's question is sent, then appears in the
 * list shown after submitting and in the consultation list reached from the home screen. A second
 * test checks two refusals: one for a guest, and one for an intent carrying only the ExpertName
 * extra. The until helper from LawyersTest does the waiting.
 */
package com.do1.thzhd.activity.law;

import static com.do1.thzhd.activity.law.LawyersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.wc.WcHome;
import com.do1.thzhd.activity.wc.mine.WcInfoList;
import com.do1.thzhd.activity.wc.mine.WcOnlineChange;

@RunWith(RobolectricTestRunner.class)
public class WcTest {

	@Test
	public void questionToAnExpertIsSentAndListed() throws Exception {
		AppDriver.server();
		String q = "孩子挑食怎么办" + System.nanoTime();
		AppDriver.signIn("dy1002", "654321");
		AppDriver app = until(AppDriver.launch(WcHome.class).tap("我要咨询"), "黄医生").tap("提交");
		assertEquals("请输入咨询的内容", ShadowToast.getTextOfLatestToast());
		until(app.type(R.id.edit_content, q).tap("提交"), q);
		assertTrue(app.current() instanceof WcInfoList);
		// Two back() calls leave the list and the question form to return to the home screen.
		app.back().back();
		until(app.tap("咨询列表"), q);
		// An entry that existed before the test must still be listed next to the new question.
		assertTrue(app.screen().contains("最近睡眠不好怎么办？"));
	}

	@Test
	public void questionNeedsASignedInUserAndAnExpert() throws Exception {
		AppDriver.server();
		AppDriver app = until(AppDriver.launch(WcOnlineChange.class), "黄医生");
		app.type(R.id.edit_content, "头疼").tap("提交");
		assertEquals("咨询用户不能为空，请检查", ShadowToast.getTextOfLatestToast());
		AppDriver.signIn("dy1002", "654321");
		Intent noId = new Intent(RuntimeEnvironment.getApplication(), WcOnlineChange.class).putExtra("ExpertName", "黄医生");
		AppDriver.launch(noId).type(R.id.edit_content, "头疼").tap("提交");
		assertEquals("请选择专家", ShadowToast.getTextOfLatestToast());
	}
}
