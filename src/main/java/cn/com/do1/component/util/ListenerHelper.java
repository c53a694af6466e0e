package cn.com.do1.component.util;

import android.app.Activity;
import android.view.View;

/**
 * Sets one click listener on several views of a screen.
 */
public class ListenerHelper {

	public static void bindOnCLickListener(Activity activity, View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).setOnClickListener(listener);
		}
	}
}
