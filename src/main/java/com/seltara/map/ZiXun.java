package com.seltara.map;

import android.app.Activity;
import android.os.Bundle;

/** The party map's news entry (资讯): its screen with its title. */
public class ZiXun extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zi_xun);
	}
}
