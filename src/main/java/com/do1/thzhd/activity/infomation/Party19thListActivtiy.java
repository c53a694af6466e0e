/*
 * Shows the 十九大专题 list from GetSJDDataList for the user's branch, with three tab views that switch
 * the type parameter between 1, 2 and 3 and search again. Tapping a row sends its msg_id and
 * category to GetSJDDataDetail, and a successful reply opens the returned content_url in
 * WapViewActivity.
 */
package com.do1.thzhd.activity.infomation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

public class Party19thListActivtiy extends BaseListActivity implements BaseListActivity.ItemViewHandler,View.OnClickListener{

	private TextView tv1;
	private TextView tv2;
	private TextView tv3;

	/**
	 * Each tab writes its type into maps, a field of the base class, before doSearch; other view
	 * ids fall to default and do nothing.
	 */
	public View.OnClickListener listener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			case R.id.tv_1:
				maps.put("type", 1);
				doSearch();
				break;
			case R.id.tv_2:
				maps.put("type", 2);
				doSearch();
				break;
			case R.id.tv_3:
				maps.put("type", 3);
				doSearch();
				break;	
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the custom layout id is set when the base class's
		// setup runs; tv_1 to tv_3 are looked up later in this method.
		parentResId = R.layout.list_view_for_party19th;
		super.onCreate(savedInstanceState);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);
		// The first query is type 1 for the signed-in user's branch.
		map.put("branch_id", constants.userInfo.getBranchId());
		method = getString(R.string.GetSJDDataList);
		setCusItemViewHandler(this);
		// Unlike NoticeListActivity, rows here read "id" and "releaseTime".
		String[] from = { "title", "id", "activityTime", "releaseTime" };
		int[] to = { R.id.title, R.id.author, R.id.date, R.id.sendTime };
		setAdapterParams(from, to, R.layout.notice_item3, map); // 需要请求的服务类型,
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		tv1.setOnClickListener(listener);
		tv2.setOnClickListener(listener);
		tv3.setOnClickListener(listener);
	}

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "十九大专题", 0, "", null, null);
	}

	@Override
	public void setRequestMethod() {
	}

	@Override
	protected void itemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		super.itemClick(adapterView, view, position, id);
		String msgId = (String) mSlpControll.getmListData().get(position).get("msg_id");
		// The row's category is passed as the detail request's type; these casts throw
		// ClassCastException when either value is not a String.
		String category = (String) mSlpControll.getmListData().get(position).get("category");
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", category);
		map.put("msg_id", msgId);
		doRequest(1, SERVER_URL+getString(R.string.GetSJDDataDetail), map);
		
	}
	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView,
			ViewGroup parent) {
		
	}
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId,resultObject);
		// Same launch as the notice lists: CLEAR_TOP, content_url turned to a string (a missing
		// key gives "null"), and a fixed title.
		Intent intent = new Intent(this, WapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", resultObject.getDataMap().get("content_url") + "");
		intent.putExtra("title", "十九大专题");
		startActivity(intent);
	}
}
