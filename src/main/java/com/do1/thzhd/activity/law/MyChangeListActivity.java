/*
 * Lists the current user's consultations through BaseListActivity: onCreate registers the item
 * handler and gives the adapter its field mapping, layout and LoginID, setRequestMethod names the
 * server method, and the base class loads rows. Tapping a row opens that row's lawyer profile; the
 * header's right button opens a new consultation form.
 */
package com.do1.thzhd.activity.law;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

public class MyChangeListActivity extends BaseListActivity implements
		BaseListActivity.ItemViewHandler {
	Context context;

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "咨询列表", R.drawable.btn_head_2, "我要咨询", this, this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setCusItemViewHandler(this);// 设置回调接口
		// Each row's Content value is shown in the LawyerName view of the lawcarlist layout; key
		// and id arrays pair by index.
		String[] key = { "Content" };
		int[] id = { R.id.LawyerName };
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LoginID", constants.userInfo.getUserId());
		setAdapterParams(key, id, R.layout.lawcarlist, params);
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View view,
			ViewGroup parent) {
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);

	}

	// 点击Item事件
	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemClick(parent, view, position, id);
		Intent intent = new Intent(context, LawerDetailActivity.class);
		// If a profile screen is already in the task, CLEAR_TOP closes the activities above it
		// before it is shown.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LawyerID", mSlpControll.getmListData().get(position).get("LawyerID")
				+ "");
		intent.putExtra("PicturID", mSlpControll.getmListData().get(position)
				.get("PicturID")
				+ "");
		startActivity(intent);

	}

	@Override
	public void setRequestMethod() {
		method = getString(R.string.getchangnelist);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.rightImage:// 右侧button
			// Opens the form with no lawyer extras, unlike the profile screen's consult button.
			Intent intent = new Intent(this, OnlineChange.class);
			startActivity(intent);
			break;
		}
	}
}
