/*
 * Lists law cases through PageListView, which owns the list paging, with mlistMap shared between
 * this class and CaseNextListAdapter. request clears the list and asks the base class for page 1
 * with a keyword and the CaseType extra that DialogActivity supplies. Results are appended through
 * changeAdapterData. Tapping a row opens CaseDetailActivity with that row's three HTML fields. The
 * search button re-queries with the typed text, the type button opens DialogActivity, and back
 * returns to a new CaseHomeActivity.
 */
package com.do1.thzhd.activity.law.caselist;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.bbs.PageListView;
import com.do1.thzhd.activity.parent.AppManager;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Listenertool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Title:案例锦集表
 * </p>
 */
public class CaseListActivity extends PageListView {
	
	private String id;
	private String title;
	private CaseNextListAdapter adapter;

	/**
	 * This is the adapter's backing list. It is cleared before each query and filled only by
	 * changeAdapterData.
	 */
	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String, Object>>();
	private String userId = "";
	private String password = "";

	/**
	 * This is null when the activity is started without the extra, as CaseHomeActivity does, and
	 * the request then carries null for CaseType.
	 */
	private String CaseType="";

		@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawcaselist);
		CaseType=this.getIntent().getStringExtra("CaseType");
		init();
		request("",CaseType);
	}

	private void init() {

		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "以案说法", 0, "", this, this);

		Listenertool.bindOnCLickListener(this, this, R.id.bt_search,R.id.btntype,R.id.leftImage);
		adapter = new CaseNextListAdapter(this, mlistMap, R.layout.lawcaselist_item);
		ListView listView = (ListView) this.findViewById(R.id.list);
		this.initView(listView, adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(CaseListActivity.this,CaseDetailActivity.class);
				// toString is called on each of the three keys, so a row missing LawContent,
				// Content or AnalysisContent throws here.
				intent.putExtra("tiaowen", mlistMap.get(position).get("LawContent").toString());
				intent.putExtra("content", mlistMap.get(position).get("Content").toString());
				intent.putExtra("jiexi", mlistMap.get(position).get("AnalysisContent").toString());
				startActivity(intent);
			}
		});
	}

	private void request(String searchStr,String CaseType) {
		mlistMap.clear();
		String url = Constants.SERVER_URL + getString(R.string.getlawcase);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Keywords", searchStr);
		map.put("page_no", "1");
		// The first page holds 15 rows and restarts at page 1 on every new search.
		map.put("page_count", "15");
		map.put("CaseType", CaseType);
		request(url, map);
	}
	
	@Override
	protected void changeAdapterData(List<Map<String, Object>> listMap) {
		// New rows are appended, not swapped in, which relies on request clearing mlistMap first.
		mlistMap.addAll(listMap);
	}
	//按钮 点击事件处理
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftImage:
			this.startActivity(new Intent(this,CaseHomeActivity.class));
			this.finish();
			break;
		case R.id.bt_search://搜索
			// The list is emptied and the adapter notified before the query, so old rows disappear
			// while the new search is in flight.
			String content = aq.id(R.id.edit_search).getTextView().getText().toString();
			mlistMap.clear();
			adapter.notifyDataSetChanged();// 刷新数据
			request(content,CaseType);
			break;
		case R.id.btntype://类型
			// This activity is not finished here. DialogActivity answers by starting a new
			// CaseListActivity with the chosen CaseType.
			this.startActivity(new Intent(this,DialogActivity.class));
			break;
		}
	}
	
	//返回 的捕获
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					this.startActivity(new Intent(this,CaseHomeActivity.class));
					this.finish();
					result=true;
				} else {
					result=super.onKeyDown(keyCode, event);
				}
				break;
			default:
				result=super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	/**
	 * The JSON text is flattened by removing every backslash and the quotes around bracketed
	 * values. For example, {"a":"[1]"} becomes {"a":[1]}.
	 */
	public String toJsonString1(Map<String,Object> map){
		JSONObject json = new JSONObject(map);
		String data=json.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace(",\"}", "\"}");
	    return data;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static flag is cleared before reloading, so one set flag triggers exactly one
		// refresh on the next onStart.
		if (AppManager.needFleshForbbs) {
			AppManager.needFleshForbbs = false;
			request("",CaseType);
		}
	}
	
}
