/*
 * List screen for one notice category, chosen by the type extra and built on BaseListActivity. The
 * type fills the list request parameters and the header and detail titles, and each row shows a
 * view counter. The flow runs in order: onCreate sets the adapter parameters, and the base
 * onResume loads the list. itemClick then sends request 1 for the tapped row, and onExecuteSuccess
 * opens the returned content page in WapViewActivity.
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

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;

import java.util.HashMap;
import java.util.Map;

public class MassesNoticeListActivity extends com.do1.thzhd.activity.parent.BaseListActivity implements
		com.do1.thzhd.activity.parent.BaseListActivity.ItemViewHandler {
	Context context;
	String type, typedetail = "";

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", typedetail + "列表", 0, "", null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 3、先进典型 4、活动简报 5、整改方案 6、建章立制
		type = getIntent().getStringExtra("type");
		// A missing or unlisted type leaves typedetail empty, so the header reads only "列表" and
		// the detail title only "详情".
		if ("3".equals(type))
			typedetail = "先进典型";
		else if ("4".equals(type))
			typedetail = "活动简报";
		else if ("5".equals(type))
			typedetail = "整改方案";
		else if ("6".equals(type))
			typedetail = "建章立制";

		setCusItemViewHandler(this);
		String[] keys = new String[] { "title", "push_time" };
		int[] ids = { R.id.title, R.id.sendTime };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		setAdapterParams(keys, ids, R.layout.notice_item3, map);
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView,
			ViewGroup parent) {
		AQuery itemQuery = new AQuery(itemView);
		// A missing Scan_times concatenates to the text "null", which is then shown as 0. For
		// example, a value of 12 displays "已浏览12次". The author view is made visible on every bind.
		String num = mSlpControll.getmListData().get(position).get("Scan_times")
				+ "";
		itemQuery.find(R.id.author).getTextView().setVisibility(View.VISIBLE);

		if ("null".equals(num))
			num = "0";
		itemQuery.find(R.id.author).text("已浏览" + num + "次");
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		Intent intent = new Intent(context, WapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A missing content_url still yields the string "null" as the url, because of the
		// concatenation.
		intent.putExtra("url", "" + resultObject.getDataMap().get("content_url"));
		intent.putExtra("title", typedetail + "详情");
		startActivity(intent);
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
	public void setRequestMethod() {
		// The base onCreate calls this before setContentView. parentResId is left alone here, so
		// the default list_view layout is used.
		method = getString(R.string.getmasslineinfolist);
	}
}
