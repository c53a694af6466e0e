/*
 * Shows a list of documents for one "type" code received from a menu screen, loading it from a
 * page under SERVER_URL chosen by that code. onCreate reads the type and title extras, sets the
 * header, builds the address, issues request 2 and attaches an item listener. The list is filled
 * in onExecuteFail, where the result's list of maps becomes a TempListAdapter. Tapping a row whose
 * image tag is "9" opens a CondimentDialog that asks whether to open that file, named by the row's
 * title text.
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

/** 
 * <p>Title: tiaoli</p> 
 */
public class tiaoliActivity extends BaseActivity{
	/**
	 * Created in onExecuteFail from the response list, and null until that callback runs for
	 * request 2.
	 */
	private TempListAdapter adapter;
	private InfoListView listview;
	List<InfoModel> listArr ;
	/**
	 * This screen, kept so the dialog built in the item listener can reach it.
	 */
	private Context context;
	private String type;
	private String title;
	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.userinfolistactivity);
		// A missing "type" extra leaves type null, and the first type.equals call below then
		// throws. The menu screens set the extra in each of their cases.
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",title, 0,"", this,this);
		listview = (InfoListView) findViewById(R.id.listview);
	    // The base address is the server's, without its closing "/", and each type appends a page
	    // path. An unknown type leaves the base unchanged, and that base is still requested.
	    String url = SERVER_URL.substring(0, SERVER_URL.length() - 1);
	    Map<String, String> params = new HashMap<String, String>();
	    // Codes "1" to "7" come from dangguiTypeActivity, "8" and "9" from dangzhangTypeActivity,
	    // and "101" to "118" from talkTypeActivity. For example, type "105" appends
	    // "/study/jianghua/1/5/1.html", where the topic number is the type minus 100.
	    if(type.equals("1")){
	    	url +="/study/gui/tiaoli/tiaoli.html";
	    }else if(type.equals("2")){
	    	url +="/study/gui/banfa/banfa.html";
	    }else if(type.equals("3")){
	    	url +="/study/gui/zhunze/zhunze.html";
	    }else if(type.equals("4")){
	    	url +="/study/gui/guiding/guiding.html";
	    }else if(type.equals("5")){
	    	url +="/study/gui/guifanxingwenjian/guifanxingwenjian.html";
	    }else if(type.equals("6")){
	    	url +="/study/gui/xize/xize.html";
	    }else if(type.equals("7")){
	    	url +="/study/gui/jiexidafu/jiexidafu.html";
	    }else if(type.equals("8")){
	    	url +="/study/zhang/1/1.html";
	    }else if(type.equals("9")){
	    	url +="/study/zhang/2/2.html";
	    }else if(type.equals("19")){
	    	url +="/study/jianghua/jianghua.html";
	    }else if(type.equals("20")){
	    	url +="/study/jianghua/jianghua2.html";
	    }else if(type.equals("21")){
	    	url +="/study/jianghua/jianghua3.html";
	    }else if(type.equals("101")){
	    	url +="/study/jianghua/1/1/1.html";
	    }else if(type.equals("102")){
	    	url +="/study/jianghua/1/2/1.html";
	    }else if(type.equals("103")){
	    	url +="/study/jianghua/1/3/1.html";
	    }else if(type.equals("104")){
	    	url +="/study/jianghua/1/4/1.html";
	    }else if(type.equals("105")){
	    	url +="/study/jianghua/1/5/1.html";
	    }else if(type.equals("106")){
	    	url +="/study/jianghua/1/6/1.html";
	    }else if(type.equals("107")){
	    	url +="/study/jianghua/1/7/1.html";
	    }else if(type.equals("108")){
	    	url +="/study/jianghua/1/8/1.html";
	    }else if(type.equals("109")){
	    	url +="/study/jianghua/1/9/1.html";
	    }else if(type.equals("110")){
	    	url +="/study/jianghua/1/10/1.html";
	    }else if(type.equals("111")){
	    	url +="/study/jianghua/1/11/1.html";
	    }else if(type.equals("112")){
	    	url +="/study/jianghua/1/12/1.html";
	    }else if(type.equals("113")){
	    	url +="/study/jianghua/1/13/1.html";
	    }else if(type.equals("114")){
	    	url +="/study/jianghua/1/14/1.html";
	    }else if(type.equals("115")){
	    	url +="/study/jianghua/1/15/1.html";
	    }else if(type.equals("116")){
	    	url +="/study/jianghua/1/16/1.html";
	    }else if(type.equals("117")){
	    	url +="/study/jianghua/1/17/1.html";
	    }else if(type.equals("118")){
	    	url +="/study/jianghua/1/18/1.html";
	    }
	    // Request id 2 is the id that onExecuteFail checks. params stays empty, so the page
	    // address alone selects the data.
	    doRequest(2,url,params);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The text of the row's title view becomes the file name shown in the dialog.
				TextView v = (TextView) view.findViewById(R.id.title);
	    		// A row reacts only if its image view has a tag whose text is "9". A row with no
	    		// tag, or with any other tag, ignores the tap.
	    		if(view.findViewById(R.id.image).getTag()!=null && "9".equals(view.findViewById(R.id.image).getTag().toString()))
	    		{
	    			CondimentDialog dialog = new CondimentDialog(context,
							R.style.dialog,3);
							dialog.setCanceledOnTouchOutside(false);
							dialog.updateDialog2("打开", "是否打开该文件？",v.getText().toString());
							dialog.show();
	    		}
			}
		});
	}
	
	//网络成功
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		// Only defers to BaseActivity; the list is not filled on this path.
		super.onExecuteSuccess(requestId, resultObject);
	}
	//网络失败
	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		// The list is built in this callback from the list of maps held by the result object for
		// request 2. Other request ids leave the screen unchanged.
		if (requestId == 2) {
			listArr = new ArrayList<InfoModel>();
			List<Map<String, Object>> list = resultObject.getListMap();
			adapter = new TempListAdapter(this, list);
			listview.setAdapter(adapter);
		}
	}
}
