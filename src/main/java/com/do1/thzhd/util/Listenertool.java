package com.do1.thzhd.util;

import android.app.Activity;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

/**
 * Sets one click listener on several views of a screen.
 */
public class Listenertool {

	public static void bindOnCLickListener(Activity activity, View.OnClickListener listener, int... ids) {
		ListenerHelper.bindOnCLickListener(activity, listener, ids);
	}
}
