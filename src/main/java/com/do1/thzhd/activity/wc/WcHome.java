/*
 * A menu screen whose two entries open the question list and the new-question screen; the back
 * button closes it through BaseActivity.
 */
package com.do1.thzhd.activity.wc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.activity.wc.mine.WcInfoList;
import com.do1.thzhd.activity.wc.mine.WcOnlineChange;

/**
 * The expert consultation menu: the user's questions (WcInfoList) and a new question
 * (WcOnlineChange).
 */
public class WcHome extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wchome);
		// The right button has neither a picture nor text, so setHeadView hides it.
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "专家咨询", 0, "", null, this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.lay1, R.id.lay2);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity.onClick finishes the screen when the back button is tapped.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lay1:
			startActivity(new Intent(this, WcInfoList.class));
			break;
		case R.id.lay2:
			startActivity(new Intent(this, WcOnlineChange.class));
			break;
		default:
			break;
		}
	}
}
