package com.do1.thzhd.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the app's screens and opens the one picked.
 */
public class IndexActivity extends ListActivity {

	static final Class<?>[] SCREENS = {
		com.seltara.map.LoadingActivity.class,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] names = new String[SCREENS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = SCREENS[i].getSimpleName();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, SCREENS[position]));
	}
}
