package com.do1.thzhd.law.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list that shows all its rows at full height, for lists nested in rows or scrolled pages.
 */
public class MyListView extends com.do1.thzhd.widght.MyListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
