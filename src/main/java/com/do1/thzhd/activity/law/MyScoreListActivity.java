/*
 * Shows one user's score history as a server-backed list driven by BaseListActivity, with the
 * total score in the header area. onCreate reads username and lawerID from the intent and passes
 * lawerID as the ID request parameter. It also pairs the response fields ScoreType, Score and
 * CreateTime with row views. setRequestMethod supplies the request name and page layout, and
 * success writes the AllScore total. For each row, handleItemView replaces the raw type code and
 * timestamp with readable text.
 */
package com.do1.thzhd.activity.law;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ViewUtil;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的积分页
 */
public class MyScoreListActivity extends BaseListActivity implements
		BaseListActivity.ItemViewHandler {
	private Activity activity;
	Context context;
	private String username; // 用户账号
	private String lawerID;// 律师ID

	/**
	 * 设置头 必须方法
	 */
	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "个人积分详情", R.drawable.btn_head_2, "咨询列表", this, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		// Registering itself as the item handler is what makes handleItemView run for every row.
		setCusItemViewHandler(this);
		username = getIntent().getStringExtra("username");
		lawerID = getIntent().getStringExtra("lawerID");
		String[] datas = { "ScoreType", "Score", "CreateTime" };
		// The two arrays pair by index, so ScoreType fills R.id.ScoreType, Score fills R.id.Score
		// and CreateTime fills R.id.CreateTime.
		int[] texts = { R.id.ScoreType, R.id.Score, R.id.CreateTime };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ID", lawerID);
		setAdapterParams(datas, texts, R.layout.myscore_item, map);
		// A missing username extra shows as the text "null" before the label.
		ViewUtil.setText(activity, R.id.username, username + "的个人总积分:");
	}

	@Override
	public void success(ResultObject data) {
		Map<String, Object> dataMap = data.getDataMap();
		// A response without AllScore displays "null".
		ViewUtil.setText(activity, R.id.totalscore, dataMap.get("AllScore") + "");
	}

	// 自定义绑定数据规则
	@Override
	public void handleItemView(BaseAdapter adapter, int position,
			View itemView, ViewGroup parent) {
		String tempType = "";
		AQuery item = new AQuery(itemView);
		// Codes "0", "1" and "2" map to three labels; any other value, including a missing one,
		// leaves tempType empty, so the type view is blanked.
		String ScoreType = mSlpControll.getmListData().get(position)
				.get("ScoreType")
				+ "";
		if (ScoreType.equals("0")) {
			tempType = "语音传递";
		} else if (ScoreType.equals("1")) {
			tempType = "咨询回复";
		} else if (ScoreType.equals("2")) {
			tempType = "律师点评";
		}
		item.find(R.id.ScoreType).text(tempType);
		try {
			String Createtime = mSlpControll.getmListData().get(position)
					.get("CreateTime")
					+ "";
			// A value shaped yyyy/MM/dd HH:mm becomes yyyy-MM-dd after the slashes are swapped and
			// the first 10 characters are kept; a value shorter than 10 characters throws in
			// substring, the catch swallows it, and this method leaves the date view unchanged.
			String newTime = Createtime.replace("/", "-");
			String createTimeDate = newTime.substring(0, 10);
			item.id(R.id.CreateTime).text(createTimeDate);
		} catch (Exception e) {

		}

	}

	@Override
	public void onExecuteSuccess(int requestCode, ResultObject result) {
		super.onExecuteSuccess(requestCode, result);

	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemClick(parent, view, position, id);
	}

	@Override
	public void setRequestMethod() {
		// Sets the request name and the page layout used for the list screen.
		method = getString(R.string.getmyscorelist);
		parentResId = R.layout.myscorelistactivity;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// The header's right button, set up in setHeadMethod, opens MyChangeListActivity.
		case R.id.rightImage:
			Intent intent = new Intent(this, MyChangeListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
