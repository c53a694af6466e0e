/*
 * Shows the map_search layout without a title bar. init and setupView are empty, so the screen
 * only displays its layout. On configuration changes it calls the same ConfigurationChanger as the
 * main map, passing the map view's static height and width.
 */
package com.seltara.map;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapView.OcnMapView;

public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_search);
		init();
		setupView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		ConfigurationChanger.onConfigurationChanged(newConfig, this, OcnMapView.scrH, OcnMapView.scrW);
	}

	private void init() {

	}
	
	private void setupView() {

	}
}
