package com.do1.thzhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.do1.component.parse.DataParser;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;
import com.do1.thzhd.anim.TransitionActivityByRotate;

/**
 * Launcher: shows the splash, whose rotate animation ends in naviToIndex().
 */
public class StartActivity extends Activity {

	/** The {code, desc, data} reply parser (the one the list screens use). */
	public static DataParser<String> DATAPARSER = BaseListActivity.DATAPARSER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.start_rotate);
		rotate.setAnimationListener(new TransitionActivityByRotate(this, 1));
		findViewById(R.id.start_logo).startAnimation(rotate);
	}

	public void naviToIndex() {
		startActivity(new Intent(this, IndexActivity.class));
		finish();
	}
}
