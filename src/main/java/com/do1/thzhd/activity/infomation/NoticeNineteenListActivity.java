/*
 * Lists items from the GetSJDDataList service with a fixed type of 1 under the heading 十九大资讯. A
 * tapped row's msg_id goes to the GetSJDDataDetail service, and on success the returned
 * content_url opens in WapViewActivity; handleItemView and setRequestMethod are empty, so rows
 * show only the bound keys.
 */
package com.do1.thzhd.activity.infomation;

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

public class NoticeNineteenListActivity extends BaseListActivity implements BaseListActivity.ItemViewHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);
		method = getString(R.string.GetSJDDataList);
		setCusItemViewHandler(this);
		// By position, title goes to title, id to author, activityTime to date and releaseTime to
		// sendTime.
		String[] from = { "title", "id", "activityTime", "releaseTime" };
		int[] to = { R.id.title, R.id.author, R.id.date, R.id.sendTime };
		setAdapterParams(from, to, R.layout.notice_item3, map); // 需要请求的服务类型,
	}

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "十九大资讯", 0, "", null, null);
	}

	@Override
	public void setRequestMethod() {

	}
	@Override
	protected void itemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		super.itemClick(adapterView, view, position, id);
		// The cast throws ClassCastException if the value is not a String.
		String msgId = (String) mSlpControll.getmListData().get(position).get("msg_id");
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg_id", msgId);
		// onExecuteSuccess ignores requestId and opens the detail page for any success it
		// receives.
		doRequest(1, SERVER_URL+getString(R.string.GetSJDDataDetail), map);
		
	}
	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView,
			ViewGroup parent) {
		
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId,resultObject);
		Intent intent = new Intent(this, WapViewActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a WapViewActivity already in the task by closing the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", resultObject.getDataMap().get("content_url") + "");
		intent.putExtra("title", "十九大资讯");
		startActivity(intent);
	}
}
