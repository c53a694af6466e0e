/*
 * Lists the logged-in user's legal consultations with their reply threads, and handles follow-ups
 * and likes raised from the rows. request builds a JSON body, encodes it with Entryption and posts
 * it as request 0. The success callback turns each returned map into an InfoModel and hands the
 * new list to InfoListAdapter, and row taps flip isExpand and redraw. InfoChildListAdapter calls
 * zhuiwen (request 3) and dianzan (request 4). A successful reply to either reloads the whole list
 * with an empty keyword, which drops any search text and collapses every row.
 */
package com.do1.thzhd.activity.law.userinfolist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.OnlineChange;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Entryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 用户查看自己的咨询列表
 *
 */
public class UserInfoListActivity extends BaseActivity{
	/**
	 * listView
	 */
	private InfoListView listview;
	/**
	 * 适配器
	 */
	private InfoListAdapter adapter;
	private Context context;
	
	List<InfoModel> listArr;
	
	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String,Object>>(); 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局
		setContentView(R.layout.userinfolistactivity);
		//初始化
		context = this;
		//设置头部
		setHeadView(
			findViewById(R.id.headLayout),
			R.drawable.btn_back_thzhd,
			"",
			"咨询列表",
			R.drawable.btn_head_2,
			"我要咨询",
			this,
			this);
		
		//注册绑定控件点击方法
		ListenerHelper.bindOnCLickListener(this, this, R.id.bt_search);
		
		listview = (InfoListView)findViewById(R.id.listview);
		adapter = new InfoListAdapter(this);
		//请求数据
		request("");
		// Toggles only the tapped row: "0" becomes "1" and any other value becomes "0".
		// notifyDataSetChanged then makes InfoListAdapter rebuild the rows, showing or hiding the
		// nested replies.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("position", position + "");
				InfoListView listview = (InfoListView)parent;
				InfoModel entity = (InfoModel) listview.getItemAtPosition(position);
				if(entity!=null){
					if("0".equals(entity.getIsExpand())){
						entity.setIsExpand("1");
					}else{
						entity.setIsExpand("0");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightImage:
			// The header's right button opens OnlineChange.
			Intent intent1 = new Intent(this, OnlineChange.class);
			this.startActivity(intent1);
			break;
		case R.id.bt_search:
			// The search box text becomes the Keywords value of a new request 0.
			String content = aq.id(R.id.edit_search).getTextView().getText().toString();
			mlistMap.clear();
			request(content);
			break;
		default:
			break;
		}
	}


	/**
	 * 发送后台请求
	 */
	private void request(String searchStr) {

		mlistMap.clear();
		String url = Constants.SERVER_URL + getString(R.string.getchangnelist);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Keywords", searchStr);
		// Only page 1 with a page size of 300 is requested, and each reply replaces the list
		// instead of extending it.
		map.put("page_no", "1");
		map.put("page_count", "300");
		map.put("LoginID", constants.userInfo.getUserId());
		try{
			// If building or sending the body throws, the exception is only printed and nothing is
			// shown to the user.
			String param = Entryption.encode(toJsonString(map));
			doRequestPostString(0, url, param);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		// Only the list reply (0) rebuilds the list; 3 and 4 reload it below.
		if(requestId == 0){
		// A new list on each reply, so models from an earlier reply and their expand state are
		// dropped.
		listArr = new ArrayList<InfoModel>();
		List<Map<String, Object>> list = resultObject.getListMap();

		for(int i=0;i<list.size();i++){
			InfoModel entity = new InfoModel();
			// id is just the row index as text, and name and content both come from "Content".
			// Appending "" turns a missing value into "null", which for "list" is one of the
			// markers InfoChildListAdapter reads as no replies.
			entity.setId(""+i);
			entity.setName(list.get(i).get("Content")+"");
			entity.setContent(list.get(i).get("Content")+"");
			entity.setLawyerID(list.get(i).get("LawyerID")+"");
			entity.setLawyerName(list.get(i).get("LawyerName")+"");
			entity.setConsultationID(list.get(i).get("ConsultationID")+"");
			entity.setreplyList(list.get(i).get("list")+"");

			entity.setIsExpand("0");
			listArr.add(entity);

		}
		adapter.setList(listArr);
		listview.setAdapter(adapter);
		}

		if(requestId == 3) {
			String result = "" + resultObject.getDesc();
			// Shows the server's description text, unlike the like reply below, which shows a
			// fixed message.
			ToastUtil.showShortMsg(context, result);
			request("");
		}
		if(requestId == 4){
			String result = ""+resultObject.getDesc();
			ToastUtil.showShortMsg(context, "点赞成功!");
			request("");
		}
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		// Failures of requests 0, 3 and 4 show the server's description, and other IDs show
		// nothing.
		if(requestId == 3) {
			String result = "" + resultObject.getDesc();
			ToastUtil.showShortMsg(context, result);
		}
		else if (requestId == 0){
			String result = "" + resultObject.getDesc();
			ToastUtil.showShortMsg(context, result);
		}
		else if (requestId == 4){
			String result = "" + resultObject.getDesc();
			ToastUtil.showShortMsg(context, result);
		}
	}

	public String toJsonString(Map<String, Object> map) {
		// Serializes the request map into a JSON object string, which request then encodes.
		JSONObject json = new JSONObject(map);
		return json.toString();
	}

	public String toJsonString2(Map<String, String> map) {
		JSONObject json = new JSONObject(map);
		return json.toString();
	}

	/**
	 * ReplyByType "2" is the value InfoChildListAdapter later shows with the follow-up prefix. The
	 * user ID fills both LoginID and ReplyBy.
	 */
	public void zhuiwen(String ConsultationID,String RContent){
		Map<String, String> map = new HashMap<String, String>();
		map.put("Type", "2");
		map.put("ReplyByType", "2");
		map.put("LoginID", constants.userInfo.getUserId());
		map.put("RContent", RContent);
		map.put("ConsultationID", ConsultationID);
		map.put("ReplyBy", constants.userInfo.getUserId());
		String url	= SERVER_URL + getString(R.string.addadvise);
		Log.e("", url);
		doRequest(3, url, map);
	}
	public void dianzan(String  LawyerID, String ConsultationID){
		Map<String, String> map = new HashMap<String, String>();
		map.put("Type", "2");
		map.put("CreateBy", constants.userInfo.getUserId());
		map.put("LawyerID", LawyerID);
		map.put("ConsultationID", ConsultationID);
		String url	= SERVER_URL + getString(R.string.commentLawyer);
		// Sent as request 4, whose success shows the fixed like message and reloads the list.
		doRequest(4, url, map);
	}


}
