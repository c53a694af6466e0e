package com.do1.thzhd.activity.law.userinfolist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list that shows all its rows at full height, for lists nested in rows or scrolled pages.
 */
public class InfoListView extends com.do1.thzhd.widght.MyListView {

	public InfoListView(Context context) {
		super(context);
	}

	public InfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
