/*
 * A service menu that sends taps on six layout items to other screens. lay1 posts the user's id
 * and name with request code 100, and onExecuteSuccess opens WapViewActivity2 at the returned
 * wap_url. lay2 and lay3 open web views at fixed paths under SERVER_URL without any request. lay5,
 * lay6 and lay7 start LawHome, WcHome and GridActivity.
 */
package com.do1.thzhd.activity.law;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity;
import com.do1.thzhd.activity.common.WapViewActivity2;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.activity.wc.WcHome;

import java.util.HashMap;
import java.util.Map;

public class ServiceHome extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicehome);
		aq.find(R.id.centerTitle).text("服务");
		ListenerHelper.bindOnCLickListener(this, this,// 
				R.id.lay1,// 
				R.id.lay2,// 
				R.id.lay3,// 
				R.id.lay5,// 
				R.id.lay6,// 
				R.id.lay7);

	}

	@Override
	public void onExecuteSuccess(int requestCode, ResultObject result) {
		// Only code 100 is handled, and other codes are ignored; a response without wap_url passes
		// the text "null" as the url.
		if (requestCode == 100) {
			Intent intent = new Intent(this, WapViewActivity2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关掉所要到的界面中间的activity
			intent.putExtra("url", result.getDataMap().get("wap_url") + "");
			intent.putExtra("title", "书籍阅览");
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.lay1: {
			String url = SERVER_URL + getString(R.string.yun_study);
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", constants.userInfo.getUserId());
			params.put("user_name", constants.userInfo.getUserName());
			// Code 100 ties this request to the web-view branch of onExecuteSuccess.
			doRequest(100, url, params);
		}
			break;
		case R.id.lay3: {
			Intent intent = new Intent(this, WapViewActivity2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关掉所要到的界面中间的activity
			// Opens a fixed site directly, with no request; outside sites are reached through the server setting.
			intent.putExtra("url", SERVER_URL + "site/125cn.net/");
			intent.putExtra("title", "广州志愿时");
			startActivity(intent);
		}
			break;
		case R.id.lay2: {
			String url = SERVER_URL + "site/guangzhou.wxcs.cn";
			// This item opens WapViewActivity, while lay1 and lay3 use WapViewActivity2.
			Intent intent = new Intent(this, WapViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关掉所要到的界面中间的activity
			intent.putExtra("url", url);
			intent.putExtra("title", "无线生活");
			startActivity(intent);
		}
			break;
		case R.id.lay6: {
			Intent intent = new Intent(this, WcHome.class);
			startActivity(intent);
			break;
		}
		case R.id.lay5: {
			Intent intent = new Intent(this, LawHome.class);
			startActivity(intent);
			break;
		}
		case R.id.lay7: {
			Intent intent = new Intent(this, GridActivity.class);
			startActivity(intent);
			break;
		}

		default:
			break;
		}

	}
}
