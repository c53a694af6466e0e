package cn.com.do1.component.util;

/**
 * The app's log: one message under one tag.
 */
public class Log {

	private static final String TAG = "thzhd";

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
