/*
 * Lists legal knowledge entries that expand and collapse on tap, fetched by keyword from the
 * server through the PageListView base. request sends the query, and the base calls
 * changeAdapterData with the rows, which turns each into a TestEntity in items, the list given to
 * the adapter. The search button and a global refresh flag checked in onStart both restart the
 * query.
 */
package com.do1.thzhd.activity.law;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.bbs.PageListView;
import com.do1.thzhd.activity.parent.AppManager;
import com.do1.thzhd.law.model.ListAdapter;
import com.do1.thzhd.law.model.MyListView;
import com.do1.thzhd.law.model.TestEntity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Listenertool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LawKnowledgeList extends PageListView {
	private MyListView lv;
	private ListAdapter adapter;
	private String title;
	private String id;
	private String userId = "";
	private String password = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawknowledgelist);
		init();
		// init runs first so the adapter is bound to items before any rows arrive.
		request("");
	}

	// 初始化数据
	private void init() {
		
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "法律常识", 0, "", this, this);
		int[] ids = { R.id.bt_search };
		Listenertool.bindOnCLickListener(this, this, ids);
		List<TestEntity> AllList = new ArrayList<TestEntity>();
		for (int i = 0; i < 5; i++) {
			TestEntity te = new TestEntity();
			te.setId(i + "");
			te.setName("main" + i);
			te.setIsExpand("0");
			
			
			AllList.add(te);
		}
		
		lv = (MyListView) findViewById(R.id.listview);
		adapter = new ListAdapter(this);
		adapter.setList(items);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("position", position + "");
				MyListView list = (MyListView) parent;
				TestEntity te = (TestEntity) list.getItemAtPosition(position);
				if (te != null) {

					// isExpand flips between "0" and "1" on each tap, and notifyDataSetChanged
					// redraws the rows with the new state.
					if ("0".equals(te.getIsExpand())) {

						te.setIsExpand("1");

					} else {

						te.setIsExpand("0");

					}

					adapter.notifyDataSetChanged();

				}

			}
		});
		initView(lv, adapter);
	}

	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String, Object>>();
	private List<TestEntity> items = new ArrayList<TestEntity>();

	/**
	 * Always asks for page 1 with 5 entries. It clears old results first because changeAdapterData
	 * appends (rows and their list entries).
	 */
	private void request(String str) {
		mlistMap.clear();
		items.clear();
		String urlStr = Constants.SERVER_URL + getString(R.string.getlawinfo);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Keywords", str);
		map.put("page_no", "1");
		map.put("page_count", "5");
		request(urlStr, map);

	}

	@Override
	protected void changeAdapterData(List<Map<String, Object>> listMap) {
		mlistMap.addAll(listMap);
		for (Map<String, Object> row : listMap) {
			TestEntity te = new TestEntity();
			// Ids follow the running list size, so three rows into an empty list get ids "0", "1"
			// and "2"; a missing Title or Content becomes the text "null".
			te.setId(items.size() + "");
			te.setName(row.get("Title") + "");
			te.setContent(row.get("Content") + "");
			items.add(te);
		}

	}

	// 查询搜索内的内容
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.bt_search:
			String search = aq.id(R.id.edit_search).getTextView().getText()
					.toString();
			// Clearing and notifying before the request empties the visible list at once instead
			// of showing old results until the reply.
			items.clear();
			adapter.notifyDataSetChanged();
			request(search);
			break;

		}

	}

	/**
	 * Serializes the map with JSONObject and then edits the text: it removes every backslash and
	 * unquotes bracketed values, so {"a":"[1,2]"} becomes {"a":[1,2]}, and it turns a ,"} ending
	 * into "}.
	 */
	public String toJsonString1(Map<String, Object> map) {
		JSONObject json = new JSONObject(map);
		String tmp_str = json.toString();
		tmp_str = tmp_str.replace("\\", "");
		tmp_str = tmp_str.replace("\"[", "[");
		tmp_str = tmp_str.replace("]\"", "]");
		tmp_str = tmp_str.replace(",\"}", "\"}");
		return tmp_str;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is reset before the request, so one raised flag causes only one reload.
		if (AppManager.needFleshForbbs) {
			AppManager.needFleshForbbs = false;
			// 请求
			request("");
		}
	}

}
