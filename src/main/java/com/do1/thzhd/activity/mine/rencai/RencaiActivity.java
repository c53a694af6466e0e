/*
 * Shows the talent assessment screen: on creation it posts request 0 to fetch a description, and
 * either of its two buttons posts request 1 to fetch an assessment link. Both requests send the
 * same encoded user id. onExecuteSuccess tells the two replies apart by request id: it fills the
 * description text for 0 and opens the returned link in WapViewActivity2 for 1.
 */
package com.do1.thzhd.activity.mine.rencai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity2;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Entryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RencaiActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rencai);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "人才测评", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.rencai_pince,R.id.rencai_lishi);
		request();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// Both buttons send the same request, so they lead to the same page.
		case R.id.rencai_pince:
			load();
			break;
			case R.id.rencai_lishi:
				load();
				break;
			default:
			break;
		}
	}
	
	/**
	 * Posts with request id 1, so the reply goes to the page-opening branch of onExecuteSuccess;
	 * any exception while building the request is printed and nothing opens.
	 */
	public void load(){
		 try {
				String url = Constants.SERVER_URL + getString(R.string.rencaipince);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id" , constants.userInfo.getUserId());
				String param = Entryption.encode(toJsonString(map) );
				System.out.println("param: " + param);
					doRequestPostString(1, url, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Uses request id 0, whose reply fills the description text.
	 */
	private void request() {
		try {
			String url = Constants.SERVER_URL + getString(R.string.rencaimiaoxu);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_id" , constants.userInfo.getUserId());
			String param = Entryption.encode(toJsonString(map) );
			doRequestPostString(0, url, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 参数转换为json
     */
    public String toJsonString(Map<String, Object> map){
		JSONObject json = new JSONObject(map);
		return json.toString();
	}
	

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		if (requestId==0) {
			String des = resultObject.getDesc();
			StringBuffer sb = new StringBuffer(des);
			// indexOf gives -1 when the phrase is absent, and then the text is shown unchanged
			// apart from the leading indent.
			int index = des.indexOf("人才测评共包含6个测评产品");
			// 在该段落前换行缩进
			if (index >= 0) {
				sb.insert(index, "\n　　");
			}
			aq.find(R.id.txtmiaoxu).text("　　" + sb.toString());
		} else if (requestId==1) {
			System.out.println(resultObject);
			Intent intent = new Intent(this, WapViewActivity2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Concatenating with an empty string turns a missing url into the text "null" rather
			// than a null extra.
			intent.putExtra("url", ""+resultObject.getDataMap().get("url"));
			intent.putExtra("title", "人才测评");
			startActivity(intent);
		}
	}
	
	
}
