/*
 * Shows the current user's consultation questions and their answers as a list, using the list
 * machinery of BaseListActivity. onCreate supplies the row layout, a column-to-view mapping and
 * the LoginID parameter, and setRequestMethod supplies the request name and page layout.
 * handleItemView rewrites each row's question and answer text with labels. A row tap shows or
 * hides both texts, and the header's right button opens WcOnlineChange to ask a new question.
 */
package com.do1.thzhd.activity.wc.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

public class WcInfoList extends BaseListActivity implements
		BaseListActivity.ItemViewHandler {

	Context context;

	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",
				"咨询列表", R.drawable.btn_head_2, "我要咨询", this, this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setCusItemViewHandler(this);
		
		
		// from and to are paired by index, so "Content" fills both R.id.Title and R.id.Content,
		// and "RContent" fills R.id.RContent.
		String from[] = { "Content", "Content","RContent" };
		int[] to = { R.id.Title, R.id.Content,R.id.RContent };

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LoginID", constants.userInfo.getUserId());
		setAdapterParams(from, to, R.layout.wcinfolist_item, params);

	}



	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView,
			ViewGroup parent) {
		AQuery item = new AQuery(itemView);

		// Html.fromHtml renders any markup in the server text; the question and answer label
		// prefixes are added here rather than in the mapping.
		item.find(R.id.Content).text(
				Html.fromHtml("问:" + mSlpControll.getmListData().get(position).get("Content")));
		item.find(R.id.RContent).text(
				Html.fromHtml("答 :" + mSlpControll.getmListData().get(position).get("RContent")));

	}

	@Override
	public void onExecuteFail(int method, ResultObject result) {

	}

	@Override
	public void onExecuteSuccess(int method, ResultObject result) {
		super.onExecuteSuccess(method, result);
	}

	@Override
	public void success(ResultObject result) {
		
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,long id) {
		
		super.itemClick(parent, view, position, id);
		
		

		// Each view is flipped on its own: GONE becomes VISIBLE, and any other state becomes GONE.
		final TextView Content = (TextView) view.findViewById(R.id.Content);
		if (Content.getVisibility() == View.GONE) {
			Content.setVisibility(View.VISIBLE);

		} else {
			Content.setVisibility(View.GONE);
		}
		final TextView RContent = (TextView) view.findViewById(R.id.RContent);
		if (RContent.getVisibility() == View.GONE) {
			RContent.setVisibility(View.VISIBLE);

		} else {
			RContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void setRequestMethod() {
		// Uses the same message-list request name that WcOnlineChange sends when an expert is
		// picked.
		method = getString(R.string.GetPartyWCDoctorLeaveMassageList);
		
		super.parentResId = R.layout.wcinfolist;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the submission screen without extras, so that screen loads the expert list itself.
		case R.id.rightImage:
			Intent intent=new Intent();
			intent.setClass(this,WcOnlineChange.class);
			startActivity(intent);
			break;
		}
	
	}
	
}
