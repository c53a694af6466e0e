/*
 * Shows the legal aid application screen: five views are wired to onClick, where three open the
 * walkthrough pages LawHelp1 to LawHelp3 and two switch between the agree and rejust panels.
 */
package com.do1.thzhd.activity.law;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

public class LawHelpActivity extends BaseActivity {
	private Context context;
	LinearLayout layrejust, layagree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawhelp);
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.icon_back, "",
				"法律援助申请 ", 0, "", null, this);

		layagree = (LinearLayout) findViewById(R.id.layagree);
		layrejust = (LinearLayout) findViewById(R.id.layrejust);
		int[] condition = new int[] { R.id.agree, R.id.rejust, R.id.lay1,
				R.id.lay2, R.id.lay3 };
		// The ids here must match the cases in onClick; an id left out never reaches the switch.
		ListenerHelper.bindOnCLickListener(this, this, condition);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int idVal = v.getId();
		switch (idVal) {

		case R.id.lay3:
			Intent intent3 = new Intent(this, LawHelp3.class);
			startActivity(intent3);
			break;
		case R.id.lay2:
			Intent intent2 = new Intent(this, LawHelp2.class);
			startActivity(intent2);

			break;
		case R.id.lay1:
			Intent intent1 = new Intent(this, LawHelp1.class);
			startActivity(intent1);

			break;
		// Agree and rejust exclude each other: each tap shows its own panel and hides the other,
		// so after either tap exactly one is visible.
		case R.id.agree:
			layagree.setVisibility(View.VISIBLE);
			layrejust.setVisibility(View.GONE);
			break;
		case R.id.rejust:
			layagree.setVisibility(View.GONE);
			layrejust.setVisibility(View.VISIBLE);

			break;
		}

	}
}
