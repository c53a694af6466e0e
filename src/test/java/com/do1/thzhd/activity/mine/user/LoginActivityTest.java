/*
 * Checks the login rules. A seeded user's sign-in fills UserInfo and saves the user ID, password,
 * isflag and auto-login to Constants.sharedProxy. Empty fields and a wrong password give toasts,
 * leave the screen open, keep auto-login off and leave the user ID empty.
 */
package com.do1.thzhd.activity.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.info.UserInfo;
import com.do1.thzhd.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void seededUserSignsInAndIsRemembered() throws Exception {
		assertTrue(AppDriver.signIn("dy1001", "123456"));
		assertEquals("dy1001", UserInfo.getInstance().getUserId());
		assertEquals("b01", UserInfo.getInstance().getBranchId());
		assertEquals("dy1001", Constants.sharedProxy.getString("userId", ""));
		assertEquals("123456", Constants.sharedProxy.getString("password", ""));
		// isflag is stored as the string "1", not a boolean, so it is read with getString.
		assertEquals("1", Constants.sharedProxy.getString("isflag", ""));
		assertTrue(Constants.sharedProxy.getBoolean("isAuto", false));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.launch(LoginActivity.class);
		// The account is checked before the password: with both empty, only the account toast
		// shows.
		app.tap(R.id.login_submit);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		app.type(R.id.login_name, "dy1001").tap(R.id.login_submit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		app.type(R.id.login_pwd, "000000").tap(R.id.login_submit);
		// Unlike the empty-field toasts, this one is awaited for up to 10000 ms, because the check
		// does not finish when the button is tapped.
		app.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login must not finish the screen, turn on auto-login or set a user ID.
		assertFalse(app.current().isFinishing());
		assertFalse(Constants.sharedProxy.getBoolean("isAuto", false));
		assertEquals("", UserInfo.getInstance().getUserId());
	}
}
