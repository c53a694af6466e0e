/*
 * Shows another page of the legal aid walkthrough from the lawhelp3 layout, with a back-icon
 * header; it holds no data and hands each click to BaseActivity.
 */
package com.do1.thzhd.activity.law;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

public class LawHelp3 extends BaseActivity {
	private Context context;
	LinearLayout layrejust, layagree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawhelp3);
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.icon_back, "",
				"法律援助申请流程讲解 ", 0, "", null, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

}
