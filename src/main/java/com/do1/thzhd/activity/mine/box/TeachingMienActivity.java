/*
 * Lists teaching-style entries through BaseListActivity, using the endpoint set in
 * setRequestMethod and showing each entry's "title" in box_sing_item3. Tapping an entry takes its
 * "ID", requests the detail endpoint with it as msg_id, and on success opens the returned
 * content_url in WapViewActivity. The detail page always gets the same fixed title.
 */
package com.do1.thzhd.activity.mine.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

public class TeachingMienActivity extends BaseListActivity implements
		BaseListActivity.ItemViewHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keys and ids are parallel: the value under keys[i] in each row's data is shown in the
		// view ids[i].
		int[] ids = { R.id.title };
		Map<String, Object> map = new HashMap<String, Object>();
		String[] keys = { "title" };
		setAdapterParams(keys, ids, R.layout.box_sing_item3, map);
	}

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "教学风采", 0, "", null, null);
	}

	/**
	 * Left empty, so rows show only the key-to-view binding set in onCreate.
	 */
	@Override
	public void handleItemView(BaseAdapter adapter, int position,
			View itemView, ViewGroup parent) {

	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemClick(parent, view, position, id);
		// If the row data has no "ID" entry, toString() throws NullPointerException.
		String ID = mSlpControll.getmListData().get(position).get("ID")
				.toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("msg_id", ID);
		// Request id 1 marks the detail request, though onExecuteSuccess here does not check
		// requestId.
		doRequest(1,
				SERVER_URL + this.getString(R.string.GetPartySchoolTeachStyleDetail), map);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		Intent intent = new Intent(TeachingMienActivity.this,
				WapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A missing content_url becomes the string "null", as in PartySchoolActivity.
		intent.putExtra("url", resultObject.getDataMap().get("content_url")
				+ "");
		intent.putExtra("title", "两学一做");

		startActivity(intent);
	}

	@Override
	public void setRequestMethod() {
		// Sets the inherited method field to the list endpoint name used for loading the rows.
		method = this.getString(R.string.GetPartySchoolTeachStyleList);
	}

}
