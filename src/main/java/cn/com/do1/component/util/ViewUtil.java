/*
 * Each helper looks the view up by id on the activity at call time; an id absent from the current
 * layout makes findViewById return null, so the call throws.
 */
package cn.com.do1.component.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Reads, sets, shows and hides views of a screen by id.
 */
public class ViewUtil {

	/**
	 * The view must be a TextView or a subclass, otherwise the cast fails.
	 */
	public static String getText(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void setText(Activity activity, int id, CharSequence text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void show(Activity activity, int id) {
		activity.findViewById(id).setVisibility(View.VISIBLE);
	}

	public static void hide(Activity activity, int id) {
		activity.findViewById(id).setVisibility(View.GONE);
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Nothing happens when no view has focus, since the window token comes from the focused
		// view.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideInputMethod(Activity activity) {
		hideKeyboard(activity);
	}
}
