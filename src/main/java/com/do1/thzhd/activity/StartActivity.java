package com.do1.thzhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.do1.thzhd.R;
import com.do1.thzhd.anim.TransitionActivityByRotate;

/**
 * Launcher: shows the splash, whose rotate animation ends in naviToIndex().
 */
public class StartActivity extends Activity {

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
