/*
 * List screen with two types, "1" and "2", switched by the bt_minqinglog and bt_study buttons. The
 * type field drives three things: the list request parameter, the detail request and the title of
 * the detail page. Tapping a row sends request 1 with the row's msg_id, and onExecuteSuccess opens
 * the returned content_url in WapViewActivity.
 */
package com.do1.thzhd.activity.masses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 民情日记
 */
public class PeopleConditionsListActivity extends BaseListActivity implements
		BaseListActivity.ItemViewHandler {
	private String type;
	private Context context;

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", getString(R.string.minqinglog), 0, "", null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Starts on type 1, matching the map sent with the first load. setAdapterParams makes this
		// same map object the base class's maps, so the maps.put calls in onClick change the next
		// request.
		type = "1";
		setCusItemViewHandler(this);
		String[] keys = new String[] { "title", "push_time" };
		int[] ids = { R.id.textView3, R.id.textView2 };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		// Two row layouts are passed; how rows choose between them is left to the base class's
		// adapter.
		setAdapterParams(keys, ids, R.layout.masses_minqing_leftitem, R.layout.masses_minqing_rightitem, map);

		ListenerHelper.bindOnCLickListener(this, this, R.id.bt_minqinglog, R.id.bt_study);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_minqinglog:
			type = "1";
			// The active tab gets the circle_1 text colour and the other tab circle_2. The header
			// image switches to the matching icon.
			aq.find(R.id.bt_minqinglog).textColor(
					getResources().getColor(R.color.circle_1));
			aq.find(R.id.bt_study).textColor(
					getResources().getColor(R.color.circle_2));
			aq.find(R.id.head_img)
					.getImageView()
					.setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.masses_minqing_icon));
			// Both the field and the request map are updated. The field is used later for detail
			// requests and titles, and the map is sent when doSearch reloads the list.
			maps.put("type", "1");
			this.doSearch();
			break;
		case R.id.bt_study:
			type = "2";
			aq.find(R.id.bt_minqinglog).textColor(
					getResources().getColor(R.color.circle_2));
			aq.find(R.id.bt_study).textColor(
					getResources().getColor(R.color.circle_1));
			aq.find(R.id.head_img)
					.getImageView()
					.setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.masses_study_icon)); 
			maps.put("type", "2");
			this.doSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void setRequestMethod() {
		method = getString(R.string.getmasslineinfolist);
		// Set here because the base onCreate calls this before setContentView. That makes this
		// custom layout, with the tab buttons and head_img, the one inflated instead of the
		// default list_view.
		parentResId =  R.layout.masses_peopleconditions_list;
	}

	/**
	 * Does nothing, so rows show only the bound title and push_time.
	 */
	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView,
			ViewGroup parent) {
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemClick(parent, view, position, id);
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg_id", mSlpControll.getmListData().get(position)
				.get("msg_id")
				+ "");
		map.put("type", type);
		String url = SERVER_URL + getString(R.string.getmasslineinfo_detail);
		doRequest(1, url, map);
	}
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		Intent intent = new Intent(context,
				WapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", resultObject.getDataMap().get("content_url")
				+ "");
		// Any other type leaves the title extra unset.
		if ("1".equals(type))
			intent.putExtra("title", "民情日记详情");
		else if ("2".equals(type))
			intent.putExtra("title", "学习心得详情");
		startActivity(intent);
	}

}
