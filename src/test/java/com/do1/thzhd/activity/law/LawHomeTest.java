/*
 * Walks the law hub starting signed out: the lawyer-list tile first leads to the login screen, and
 * after signing in the same tile shows the list. Each other tile is then opened with back()
 * between them. The test checks the activity reached, the CALL intent sent after the hotline
 * dialog is confirmed, and the case screen.
 */
package com.do1.thzhd.activity.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.caselist.CaseHomeActivity;
import com.do1.thzhd.activity.mine.user.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LawHomeTest {

	@Test
	public void gateSignsInAndHubOpensEachService() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.launch(LawHome.class);
		app.tap("律师名单");
		assertTrue(app.current() instanceof LoginActivity);
		// Waits up to 5000 ms for the login screen to return to the hub before the tile is tapped
		// again.
		app.type(R.id.login_name, "dy1001").type(R.id.login_pwd, "123456").tap(R.id.login_submit)
				.idleUntil(() -> app.current() instanceof LawHome, 5000);
		app.tap("律师名单").idleUntil(() -> app.screen().contains("志愿律师:陈律师"), 5000);
		assertTrue(app.current() instanceof LawCarlistActivity);

		app.back().tap("法律常识").idleUntil(() -> app.screen().contains("什么是法律援助？"), 5000);
		assertTrue(app.current() instanceof MyInfoListActivity);
		app.back().tap("法律援助申请").tap("申请流程讲解 1");
		assertTrue(app.current() instanceof LawHelp1);
		app.back().tap("申请流程讲解 2");
		assertTrue(app.current() instanceof LawHelp2);
		app.back().tap("申请流程讲解 3");
		assertTrue(app.current() instanceof LawHelp3);
		// Two back() calls leave the third help page and then the application screen, returning to
		// the hub.
		app.back().back().tap("法律咨询热线");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle(200);
		// Confirming the dialog does not open an activity in the app; the call shows up as the
		// last intent sent outside, with a tel: URI.
		Intent call = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().toString().startsWith("tel:"));
		app.tap("以案说法");
		assertTrue(app.current() instanceof CaseHomeActivity);
	}
}
