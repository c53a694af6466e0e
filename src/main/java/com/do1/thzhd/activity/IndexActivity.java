/*
 * Builds a plain list of screen names from a fixed array of activity classes and starts the
 * activity at the tapped position. The array is the only link between what is shown and what is
 * started.
 */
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

	/**
	 * The array order is the list order: the name at position n comes from entry n, and a tap at n
	 * starts entry n, so reordering or adding entries here changes both together.
	 */
	static final Class<?>[] SCREENS = {
		com.do1.thzhd.activity.mine.box.PartySchoolActivity.class,
		com.do1.thzhd.activity.law.ServiceHome.class,
		com.do1.thzhd.activity.law.LawKnowledgeList.class,
		com.do1.thzhd.activity.masses.MassesIndexActivity.class,
		com.do1.thzhd.activity.mine.user.LoginActivity.class,
		com.do1.thzhd.activity.mine.SelectPartyActivity.class,
		com.do1.thzhd.activity.mine.PersonIntegralRankActivity.class,
		com.do1.thzhd.activity.mine.TestIndexActivity.class,
		com.do1.thzhd.activity.mine.TestIndex2Activity.class,
		com.do1.thzhd.activity.mine.minzhu.MinzhuServeryActivity.class,
		com.do1.thzhd.activity.mine.rencai.RencaiActivity.class,
		com.do1.thzhd.activity.mine.user.AboutActivity.class,
		com.seltara.map.LoadingActivity.class,
		com.seltara.map.SeltaraMapActivity.class,
		com.seltara.map.SeltaraMapActivity2.class,
		com.do1.thzhd.activity.one.dangguiTypeActivity.class,
		com.do1.thzhd.activity.one.dangzhangTypeActivity.class,
		com.do1.thzhd.activity.one.dangzhangVedioTypeActivity.class,
		com.do1.thzhd.activity.one.talkTypeActivity.class,
		com.do1.thzhd.activity.one.xjpHuaActivity.class,
		com.do1.thzhd.activity.one.TopVedioActivity.class,
		com.do1.thzhd.activity.infomation.NoticeListActivity.class,
		com.do1.thzhd.activity.infomation.NoticeNineteenListActivity.class,
		com.do1.thzhd.activity.infomation.Party19thListActivtiy.class,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each name is the class's simple name without its package, e.g. LoginActivity.
		String[] names = new String[SCREENS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = SCREENS[i].getSimpleName();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the array directly; no header is added to this list, so positions
		// run from 0 to SCREENS.length - 1.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
