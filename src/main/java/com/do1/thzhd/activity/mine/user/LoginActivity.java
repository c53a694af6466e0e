/*
 * Reads the account and password, checks that neither is empty, and posts them encoded. The
 * reply's data fills the shared user details, and the credentials are saved for automatic sign-in.
 * The account and password are kept in fields between the tap and the reply, because
 * onExecuteSuccess saves exactly what was sent. The screen then closes with RESULT_OK.
 */
package com.do1.thzhd.activity.mine.user;

import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Entryption;
import com.do1.thzhd.util.ValidUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in: the account and password are posted as Entryption.encode of {login_name, pwd, type}
 * to SERVER_URL + login. On success the user's details fill UserInfo and userId, password,
 * isflag and isAuto are stored, so the gated screens let the user in.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * The account as typed, trimmed; it is stored on success.
	 */
	private String userId;
	private String password;
	/**
	 * The type sent with the sign-in; it is saved again if the reply has none.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",
				getString(R.string.login_title), 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.login_submit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.login_submit) {
			// Only the account is trimmed; the password is sent exactly as entered.
			userId = ViewUtil.getText(this, R.id.login_name).trim();
			password = ViewUtil.getText(this, R.id.login_pwd);
			if (ValidUtil.isNullOrEmpty(userId)) {
				ToastUtil.showShortMsg(this, getString(R.string.login_need_name));
			} else if (ValidUtil.isNullOrEmpty(password)) {
				ToastUtil.showShortMsg(this, getString(R.string.login_need_pwd));
			} else {
				request();
			}
		}
	}

	private void request() {
		try {
			// Uses the type saved by the last sign-in, or "1" when none is stored.
			type = Constants.sharedProxy.getString("isflag", "1");
			JSONObject json = new JSONObject();
			json.put("login_name", userId);
			json.put("pwd", password);
			json.put("type", type);
			String url = SERVER_URL + getString(R.string.login);
			// The body is posted as plain text, not as a form.
			doRequestPostString(0, url, Entryption.encode(json.toString()));
		} catch (Exception e) {
			// If building or encoding the body throws, no request is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		// Handles only the sign-in reply, the one request this screen sends.
		Map<String, Object> data = resultObject.getDataMap();
		// Each missing field is stored as "" by text.
		constants.userInfo.setUserId(text(data, "user_id"));
		constants.userInfo.setUserName(text(data, "user_name"));
		constants.userInfo.setName(text(data, "name"));
		constants.userInfo.setBranchId(text(data, "branch_id"));
		constants.userInfo.setIDcard(text(data, "id_card"));
		constants.userInfo.setMobile(text(data, "mobile"));
		constants.userInfo.setIs_can_test(text(data, "is_can_test"));
		Constants.sharedProxy.putString("userId", userId);
		Constants.sharedProxy.putString("password", password);
		// Keeps the server's type when it sends one, otherwise the one that was sent, so the next
		// sign-in sends it again.
		Constants.sharedProxy.putString("isflag", data.get("type") == null ? type : text(data, "type"));
		Constants.sharedProxy.putBoolean("isAuto", true);
		Constants.sharedProxy.commit();
		// The screen that opened this one can check RESULT_OK to know the sign-in succeeded.
		setResult(RESULT_OK);
		finish();
	}

	private static String text(Map<String, Object> data, String key) {
		Object value = data.get(key);
		return value == null ? "" : value.toString();
	}
}
