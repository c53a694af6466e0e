package com.seltara.map;

import android.app.Activity;
import android.os.Bundle;

/** The party map's favourites entry (收藏): its screen with its title. */
public class ShouCang extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shou_cang);
	}
}
