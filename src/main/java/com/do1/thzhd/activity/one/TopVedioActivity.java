/*
 * Shows a list of topic videos fetched from a fixed server path with request id 2. The rows are
 * built in onExecuteFail for that id, which makes a TempVedioListAdapter from the result's list of
 * maps, while onExecuteSuccess only passes the result to the base class. Tapping a row whose label
 * is tagged 9 opens a dialog offering to open the file named by the row title.
 */
package com.do1.thzhd.activity.one;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.userinfolist.InfoListView;
import com.do1.thzhd.activity.law.userinfolist.InfoModel;
import com.do1.thzhd.activity.mine.box.down.CondimentDialog;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopVedioActivity extends BaseActivity{
	private TempVedioListAdapter adapter;
	List<InfoModel> listArr;
	private InfoListView listview;
	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String,Object>>();
	private Context context;
	private String title;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfolistactivity);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", title, 0, "",this,this);
		listview = (InfoListView)findViewById(R.id.listview);
		// Drops the final character of SERVER_URL before appending a path that begins with "/".
		String url = SERVER_URL.substring(0, SERVER_URL.length() - 1);
		// The request is sent with an empty parameter map.
		Map<String, String> params= new HashMap<String, String>();
		url = url+ "/study/4/topic.html";
        doRequest(2, url ,params);  	
        // 点击已下载的文件时提示打开
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView v = (TextView)view.findViewById(R.id.title);
				// Rows whose label has a null tag or a tag other than 9 return without a dialog.
				if (!(view.findViewById(R.id.image).getTag()!=null && "9".equals(view.findViewById(R.id.image).getTag().toString() ))) {
					return;
				}
				final CondimentDialog dialog=new CondimentDialog(context, R.style.dialog, 3);
				dialog.setCanceledOnTouchOutside(false);
				dialog.updateDialog2("打开", "是否打开该文件？", v.getText().toString());
				dialog.show();
				
			}
		});
        
	}
	
	
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
	}
	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
			if (requestId == 2) {
				// listArr is replaced by a new empty list; the adapter reads only the result's
				// list of maps.
				listArr = new ArrayList<InfoModel>();	
				List<Map<String, Object>> list = resultObject.getListMap();
				adapter = new TempVedioListAdapter(this, list);
				listview.setAdapter(adapter);
			}
	}
	

}
