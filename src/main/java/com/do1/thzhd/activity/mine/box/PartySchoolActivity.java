/*
 * Shows a four-row menu for the party school. Rows one, two and four send a request with type 0, 1
 * or 2, and row three opens the TeachingMienActivity list. A successful response opens its
 * content_url in WapViewActivity. The request id equals the type, and onExecuteSuccess uses it to
 * pick the page title.
 */
package com.do1.thzhd.activity.mine.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.HashMap;

public class PartySchoolActivity extends BaseActivity {
	
	/**
	 * The three arrays are parallel and indexed together, so each must have at least
	 * rls_path.length entries.
	 */
	private int rls_path[] = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4 };
	private int tvs_path[] = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4 };
	private String titles[] = {"学堂简介", "课程表", "教学风采", "师资一览"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_school);
		setHeadView(findViewById(R.id.headLayout),
				R.drawable.btn_back_thzhd, "", "党章学堂", 0, "",
				null, null);
		
		initView();
	}
	
	private void initView(){
		for(int i = 0; i < rls_path.length; i++){
			// This activity is the click listener for every row, and onClick below routes by view
			// id.
			findViewById(rls_path[i]).setOnClickListener(this);
			((TextView) findViewById(tvs_path[i])).setText(titles[i]);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 在这里添加各个界面的事件逻辑
		case R.id.rl_1:
			getData(0);
			break;
		case R.id.rl_2:
			getData(1);
			break;
		case R.id.rl_3:
			Intent intent=new Intent(this,
					TeachingMienActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_4:
			getData(2);
			break;
		default:
			break;
		}
	}
	
	private void getData(int type){
		HashMap<String,String> map=new HashMap<String,String>();
		// The server gets the type as a decimal string, for example "2" for the faculty row.
		map.put("type", type+"");
		String url = SERVER_URL + this.getString(R.string.GetPartySchoolData);
		// Passing type as the request id lets onExecuteSuccess tell which row asked.
		doRequest(type, url, map);
	
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		Intent intent = new Intent(PartySchoolActivity.this,
				WapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Concatenating with "" turns a missing content_url into the text "null" rather than a
		// null extra.
		intent.putExtra("url", resultObject.getDataMap().get("content_url")+"");
		// type 2 belongs to the fourth entry; the third entry opens its own list
		intent.putExtra("title", titles[requestId == 2 ? 3 : requestId]);
		startActivity(intent);
	}

	
}
