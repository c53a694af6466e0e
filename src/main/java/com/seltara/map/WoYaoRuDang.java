package com.seltara.map;

import android.app.Activity;
import android.os.Bundle;

/** "I want to join the Party" (我要入党), from the find-the-organisation menu: its screen with its title. */
public class WoYaoRuDang extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wo_yao_ru_dang);
	}
}
