/*
 * Shows a list of information items whose service depends on the type extra: type "8" asks the
 * youth list with the user's branch id, and other types ask the information list with the type.
 * handleItemView rewrites each row from the maps held by mSlpControll, and a tapped row triggers a
 * detail request whose success opens its content_url in WapViewActivity.
 */
package com.do1.thzhd.activity.infomation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseListActivity;
import com.do1.thzhd.util.ImageViewTool;
import com.do1.thzhd.util.ValidUtil;

import java.util.HashMap;
import java.util.Map;

public class NoticeListActivity extends BaseListActivity implements BaseListActivity.ItemViewHandler{

	private Context context;
	/**
	 * Defaults to "1" and is replaced in onCreate by the intent's type extra; every later method
	 * branches on it, and the title code needs it to be numeric for Integer.parseInt.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = NoticeListActivity.this;
		
		
		Map<String, Object> map = new HashMap<String, Object>();
		type = (getIntent().getStringExtra("type") != null) ? getIntent().getStringExtra("type") : "1";

		// Type "8" sends branch_id instead of type, so the youth service receives no type
		// parameter.
		if (!"8".equals(type)) {
			map.put("type", type);
			method = getString(R.string.infomation_list);
		} else {
			method = getString(R.string.getyouthlist);
			map.put("branch_id", constants.userInfo.getBranchId());
		}
		setCusItemViewHandler(this);
		// Keys map to view ids by position: title to title, branch_id to author, activityTime to
		// date, push_time to sendTime; handleItemView then overwrites sendTime.
		String[] from = {"title", "branch_id", "activityTime", "push_time"};
		int[] to = {R.id.title, R.id.author, R.id.date, R.id.sendTime};
		setAdapterParams(from, to, R.layout.notice_item3, map); // 需要请求的服务类型,
	}


	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {

		TextView sendTime = (TextView)itemView.findViewById(R.id.sendTime);
		if (type.equals("8")) {
			sendTime.setText(timeToDate(mSlpControll.getmListData().get(position).get("activityTime").toString())); // 活动发生时间
		} else {
			sendTime.setText(timeToDate(mSlpControll.getmListData().get(position).get("push_time").toString())); // 信息发布时间
			// Both branches set visibility, so the top marker shows only this row's isfirst value;
			// toString throws NullPointerException if the row lacks that key.
			if ("1".equals(mSlpControll.getmListData().get(position).get("isfirst").toString())) {
				itemView.findViewById(R.id.isTop).setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.isTop).setVisibility(View.GONE);
			}
		}
		// 类型2显示图片，其余类型在标题前加分类
		if ("2".equals(type)) {
			ImageView img = ((ImageView) itemView.findViewById(R.id.image));
			Map<String, Object> tmp = mSlpControll.getmListData().get(position);
			ImageViewTool.getAsyncImageBg(tmp.get("image_url") + "", img, -1);
		} else if (!"4".equals(type) && !"8".equals(type) && !ValidUtil.isNullOrEmpty(mSlpControll.getmListData().get(position).get("category").toString())) {
			Spanned span = Html.fromHtml("<font color='#ab6d07'>[" + mSlpControll.getmListData().get(position).get("category").toString() + "]</font>" + mSlpControll.getmListData().get(position).get("title").toString());
			((TextView)itemView.findViewById(R.id.title)).setText(span);
		}
	}

	@Override
	protected void itemClick(AdapterView<?> adapterView, View view, int position, long id) {
		super.itemClick(adapterView, view, position, id);
		Map<String, String> m = new HashMap<String, String>();
		String url;
		// Non-youth items are fetched by type and msg_id from the information detail service,
		// youth items by id from the youth detail service; both use request id 1.
		if (!type.equals("8")) {
			m.put("type", type);
			m.put("msg_id", mSlpControll.getmListData().get(position).get("msg_id") + "");
			url = SERVER_URL + getString(R.string.infomation_detail);
		} else {
			m.put("id", mSlpControll.getmListData().get(position).get("id") + "");
			url = SERVER_URL + getString(R.string.getyouthinfo);
		}
		doRequest(1, url, m);

	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId,resultObject);
		Intent intent = new Intent(context, WapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", resultObject.getDataMap().get("content_url") + "");
		// Integer.parseInt throws NumberFormatException for a non-numeric type; types without a
		// case in getTitleByType, such as 2, give an empty title before the suffix.
		intent.putExtra("title", getTitleByType(Integer.parseInt(type)) + "详情");
		startActivity(intent);
		
	}

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", getTitleByType(Integer.parseInt(type)), 0, "", null, null);
	}


	@Override
	public void setRequestMethod() {
		if (!"8".equals(type)) {
			method = getString(R.string.infomation_list);
		} else {
			method = getString(R.string.getyouthlist);
		}
	}

	public String getTitleByType(int type) {
		String title = "";
		switch (type) {
			case 1:
				title = "通知公告";
				break;
			case 3:
				title = "群众路线教育实践";
				break;
			case 4:
				title = "党员先锋";
				break;
			case 5:
				title = "组织风采";
				break;
			case 6:
				title = "干部工作";
				break;
			case 7:
				title = "人才天地";
				break;
			case 8:
				title = "青年风采";
				break;
		}
		return title;
	}
}
