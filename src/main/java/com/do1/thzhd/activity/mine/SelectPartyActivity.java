/*
 * Lets the user search party branches by keyword, pick one and continue to
 * IntoPartySubmitActivity. The search button sends the typed text through initData.
 * onExecuteSuccess turns the reply into title/info rows for PartyListAdapter and resets the
 * selection. Item clicks record the chosen position in currentID, and btnnext passes that row's
 * name and ID on, refusing when nothing is selected.
 */
package com.do1.thzhd.activity.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 选择支部
 */
public class SelectPartyActivity extends BaseActivity {
	public static Button btn;
	private Activity activity;
	PartyListAdapter adapter;
	private Context context;
	private EditText edit_search;
	List<Map<String, Object>> list;
	private ListView lv;
	ListView myList;
	private TextView nodata;
	/**
	 * Index of the selected row in list; -1 means nothing is selected, which btnnext rejects.
	 */
	int currentID = -1;
	private String keyword = "";
	private String desc = "";
	
	private ProgressDialog progressDialog = null;
	
	String[] partylist = {"天河区党支部1"," 广州天河区党支部2"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectparty);
		myList = (ListView) findViewById(R.id.my_list);
		keyword = getIntent().getStringExtra("keyword");
		desc = getIntent().getStringExtra("desc");
		nodata = (TextView) findViewById(R.id.nodata);
		nodata.setVisibility(View.VISIBLE);
		// Shows the "desc" extra as the placeholder text until a search returns rows.
		nodata.setText(desc);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is redrawn only when the selection moves, but currentID is updated
				// in either case.
				if (position != currentID) {
					adapter.setCurrentID(position);
					adapter.notifyDataSetChanged();
				}
				currentID = position;
			}
		});

		context = this;
		activity = this;

		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",
				getResources().getString(R.string.intoparty), 0, "", null, this);

		ListenerHelper.bindOnCLickListener(this, this, R.id.btnnext, R.id.bt_search);
		
	}
	
	/**
	 * Asks for page 1 with up to 500 branches whose name matches the keyword; BranchID is sent
	 * empty.
	 */
	public void initData(String keyword) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Type", "1");
		map.put("page_no", "1");
		map.put("page_count", "500");
		map.put("BranchName", keyword);
		map.put("BranchID", "");
		
		String url = SERVER_URL + getString(R.string.getpartylist);
		doRequest(2, url, map);
	}
	
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		if (requestId == 2) {
			Map<String, Object> map = resultObject.getDataMap();
			List<Map<String, Object>> result_list = resultObject.getListMap();
			list = new ArrayList<Map<String, Object>>();
			for (int index=0; index< result_list .size(); index++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				// Concatenating with "" turns a missing branchName or branchID into the text
				// "null" rather than a null value.
				map1.put("title", "" + result_list.get(index).get("branchName"));
				map1.put("info", "" + result_list.get(index).get("branchID"));
				list.add(map1);
			}
			adapter = new PartyListAdapter(this, list);
			// Positions in the new list do not match the old selection, so the choice is cleared
			// and must be made again before btnnext.
			currentID = -1;
			myList.setAdapter(adapter);
			if (list.size() > 0) {
				nodata.setVisibility(View.GONE);
			} else {
				nodata.setVisibility(View.VISIBLE);
				nodata.setText("没有搜索到相关数据，请换一下其他关键字试试");
			}
			Log.e("" + map);
		}
	}
	
	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		super.onExecuteFail(requestId, resultObject);
		// Closes the progress dialog only if one exists and is showing, then shows the server's
		// message.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ToastUtil.showShortMsg(context, resultObject.getDesc());
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_search:
			String key = ViewUtil.getText(activity, R.id.edit_search);
			initData(key);
			
			break;
		case R.id.btnnext:
			if (currentID == -1) {
				ToastUtil.showShortMsg(context, "请先选择党支部");
				return;
			}
			Intent intent = new Intent(context,IntoPartySubmitActivity.class);
			// The branch name goes out as "partytype" and its ID as "branchID".
			intent.putExtra("partytype", "" + list.get(currentID).get("title"));
			intent.putExtra("branchID", "" + list.get(currentID).get("info"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
