/*
 * Shows a list of organizations. onCreate makes the back button finish the activity, finds the
 * progress bar and list, then calls getOrganize. Its AsyncTaskEx shows the bar, fetches the list
 * in doInBackground and hides the bar again in onPostExecute or onCancelled. The result is stored
 * and passed to initListView, which sets an adapter only when the list has entries.
 */
package com.seltara.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltara.adapter.OrgnizeAdapter;
import com.seltara.bean.Organize;
import com.seltara.common.AsyncTaskEx;
import com.seltara.common.OrganizeData;

import java.util.List;

/**
 * 功能：显示机构列表
 */
public class OrgnaziActivity extends Activity {

	private List<Organize>  myOrganizes;
	private ListView listView;//列表控件
	private ProgressBar loadingBar;//加载控件
	private OrgnizeAdapter adapter;//列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activtity_orgnize);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		listView = (ListView) findViewById(R.id.organize_listView);
		getOrganize();
	}

	private void getOrganize() {

		// onCancelled only hides the bar and never calls initListView, so the list stays blank.
		new AsyncTaskEx<Void, Void, List<Organize>>(this) {  // 内部类
			// 后台执行
			@Override
			protected List<Organize> doInBackground(Void... params)
					throws Exception {
				return OrganizeData.getNewsList();
			}

			// 前台执行
			@Override
			protected void onPreExecute() {
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.bringToFront();
			}

			// 前台执行
			@Override
			protected void onCancelled(Exception e) {
				loadingBar.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			// 前台执行
			@Override
			protected void onPostExecute(List<Organize> organizes) {
				loadingBar.setVisibility(View.GONE);

				// The result is stored in the field before initListView runs, because initListView
				// reads only the field.
				myOrganizes = organizes;
				initListView();
			}

		}.execute();
	}

	/**
	 * A null or empty result leaves the ListView with no adapter, so nothing is shown.
	 */
	private void initListView() {
		//1.判断集合是否为null
		if (myOrganizes != null && !myOrganizes.isEmpty()) {
			//2.创建适配器
			adapter = new OrgnizeAdapter(OrgnaziActivity.this, myOrganizes);
			//3.设置适配器
			listView.setAdapter(adapter);
		}
	}

}
