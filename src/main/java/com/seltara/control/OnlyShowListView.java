/*
 * A ListView that hands only ACTION_MOVE events to ListView's own touch handling and reports every
 * other action as handled without passing it on.
 */
package com.seltara.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 只把滑动事件交给ListView处理，其余触摸事件直接消费
 * */

public class OnlyShowListView extends ListView {

	private Context context;

	public OnlyShowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public OnlyShowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public OnlyShowListView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return super.onTouchEvent(event);
		}
		// Returning true consumes down, up and all other actions here. They reach neither
		// ListView's handler nor a parent's onTouchEvent.
		return true;
	}
}
