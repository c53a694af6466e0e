/*
 * Steps through the guide's ViewFlipper pages with a single button. Each tap shows the next page,
 * the button's label changes when the last page appears, and a tap on the last page closes the
 * screen.
 */
package com.do1.thzhd.widght.scoll;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

/**
 * The guide: its pages one after another; the last one closes it.
 */
public class SwitchViewDemoActivity extends BaseActivity {
	private ViewFlipper pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_view);
		pages = (ViewFlipper) findViewById(R.id.switch_pages);
		ListenerHelper.bindOnCLickListener(this, this, R.id.switch_next);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs for every click. Only the next button goes on from here.
		if (v.getId() != R.id.switch_next) return;
		if (pages.getDisplayedChild() < pages.getChildCount() - 1) {
			pages.showNext();
			// Checked after showNext, so the label changes as soon as the last page appears rather
			// than one tap later.
			if (pages.getDisplayedChild() == pages.getChildCount() - 1) ((Button) v).setText("开始使用");
		} else {
			finish();
		}
	}
}
