/*
 * Shows a keyword-searchable list of text entries loaded from the server, where tapping a row
 * expands or collapses it. onCreate wires the header, the search button and the list, then calls
 * request("") for the first load. The search button calls request again with the text typed into
 * edit_search. Each successful response builds a fresh listArr of TestEntity items and binds it
 * through the shared adapter. The item click listener flips an entry's isExpand flag and asks that
 * same adapter to redraw.
 */
package com.do1.thzhd.activity.law;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.law.model.ListAdapter;
import com.do1.thzhd.law.model.MyListView;
import com.do1.thzhd.law.model.TestEntity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Entryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyInfoListActivity extends BaseActivity {

	private ListAdapter adapter;

	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String, Object>>();
	private MyListView listview;
	/**
	 * Replaced on every successful response; its entries carry the isExpand flags that the click
	 * listener toggles.
	 */
	List<TestEntity> listArr; // 总数据数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylawinfo);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "法律常识", 0, "", this, this);
		ListenerHelper.bindOnCLickListener(this, this,// 
				R.id.bt_search);
		listview = (MyListView) findViewById(R.id.listview);
		adapter = new ListAdapter(this);
		// The first load is sent before anything is typed, so the keyword is an empty string.
		request("");

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {

				Log.e("position", position + "");
				MyListView listview = (MyListView) parent;
				// The cast assumes the adapter hands back TestEntity items; a null entry is
				// ignored.
				TestEntity entry = (TestEntity) listview
						.getItemAtPosition(position);

				if (entry != null) {
					// "0" becomes "1", and any other value, including null, becomes "0".
					if ("0".equals(entry.getIsExpand())) {
						entry.setIsExpand("1");
					} else {
						entry.setIsExpand("0");
					}
					// 通知listview数据已经改变
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.bt_search: {
			String searchStr = aq.id(R.id.edit_search).getTextView().getText()
					.toString();
			mlistMap.clear();
			request(searchStr);
			break;
		}
		default:
			break;
		}
	}

	private void request(String searchStr) {
		mlistMap.clear();
		String url = Constants.SERVER_URL + getString(R.string.getlawinfo);
		Map<String, Object> param = new HashMap<String, Object>();
		String json = "";
		param.put("Keywords", searchStr);
		// Page 1 with a page size of 1000 fetches a single page of up to 1000 rows; no further
		// pages are ever requested.
		param.put("page_no", "1");
		param.put("page_count", "1000");
		try {
			json = toJsonString(param);
			// The parameter map is serialised to JSON, encoded, and posted as the body with
			// request code 0; if any step throws, the trace is printed and no request goes out, so
			// the list on screen is left as it was.
			String enString = Entryption.encode(json);
			doRequestPostString(0, url, enString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onExecuteSuccess(int requestCode, ResultObject result) {
		listArr = new ArrayList<TestEntity>();
		List<Map<String, Object>> listMap = result.getListMap();
		for (int i = 0; i < listMap.size(); i++) {

			TestEntity entry = new TestEntity();

			// Ids are the row indexes as strings ("0", "1", ...), not values from the response; a
			// missing Title or Content turns into the text "null" through concatenation.
			entry.setId(i + "");
			entry.setName(listMap.get(i).get("Title") + "");
			entry.setContent(listMap.get(i).get("Content") + "");
			entry.setIsExpand("0");
			listArr.add(entry);

		}

		adapter.setList(listArr);
		// The adapter is set again on every response so the list shows the newly built entries.
		listview.setAdapter(adapter);
	}

	@Override
	public void onExecuteFail(int requestCode, ResultObject result) {
		ToastUtil.showShortMsg(MyInfoListActivity.this, "加载失败，可能服务器忙！请稍后再试");
	}

	public String toJsonString(Map<String, Object> map) {
		// A map such as Keywords "", page_no "1", page_count "1000" becomes one JSON object with
		// those three string fields.
		JSONObject json = new JSONObject(map);
		return json.toString();
	}
}
