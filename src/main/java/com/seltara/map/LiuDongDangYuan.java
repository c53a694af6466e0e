package com.seltara.map;

import android.app.Activity;
import android.os.Bundle;

/** "Mobile Party members" (流动党员), from the find-the-organisation menu: its screen with its title. */
public class LiuDongDangYuan extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liu_dong_dang_yuan);
	}
}
