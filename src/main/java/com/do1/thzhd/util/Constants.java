package com.do1.thzhd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.do1.thzhd.R;
import com.do1.thzhd.info.UserInfo;

/**
 * The app's shared settings: the server address (the setting server_url), the stored preferences,
 * the signed-in user and the guide pager's mode.
 */
public class Constants {

	public static String SERVER_URL;
	public static SharedProxy sharedProxy;
	public static UserInfo userInfo = UserInfo.getInstance();
	public static int switType;

	/** Called once as the app starts. */
	public static void init(Context context) {
		SERVER_URL = context.getString(R.string.server_url);
		UrlManager.SERVER_URL = SERVER_URL;
		sharedProxy = new SharedProxy(context.getSharedPreferences("thzhd", Context.MODE_PRIVATE));
		UserInfo.reset();
		userInfo = UserInfo.getInstance();
	}

	/** The stored preferences: reads, and writes that commit() saves. */
	public static class SharedProxy {
		private final SharedPreferences prefs;
		private final SharedPreferences.Editor editor;

		SharedProxy(SharedPreferences prefs) {
			this.prefs = prefs;
			this.editor = prefs.edit();
		}

		public String getString(String key, String def) {
			return prefs.getString(key, def);
		}

		public boolean getBoolean(String key, boolean def) {
			return prefs.getBoolean(key, def);
		}

		public SharedProxy putString(String key, String value) {
			editor.putString(key, value);
			return this;
		}

		public SharedProxy putBoolean(String key, boolean value) {
			editor.putBoolean(key, value);
			return this;
		}

		public boolean commit() {
			return editor.commit();
		}
	}
}
