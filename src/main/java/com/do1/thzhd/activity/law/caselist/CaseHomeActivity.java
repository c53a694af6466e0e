/*
 * Opens on the newest law case fetched from the server rather than one passed in. onCreate posts
 * request id 1 asking for one row, and onExecuteSuccess renders that row's AnalysisContent,
 * LawContent and Content HTML into the same layout CaseDetailActivity uses, with images loaded by
 * imgGetter on a worker thread. The header's left button and the back key start LawHome, and the
 * right button starts CaseListActivity. Each of these also finishes this screen, so navigation
 * works by starting activities rather than by popping the stack.
 */
package com.do1.thzhd.activity.law.caselist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.LawHome;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseHomeActivity extends BaseActivity {
	
	private Context context;
	
	//定义页面控件变量
	private Activity activity;
	TextView tvjiexi;
	TextView tvtiaowen;
	TextView tvcontent;
	EditText editdata;
	
	String content;
	String tiaowen;
	String jiexi;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.casedetailactivity);
		context=this;
		activity=this;
		
		tvjiexi=(TextView)findViewById(R.id.jiexi);
		tvtiaowen=(TextView)findViewById(R.id.tiaowen);
		tvcontent=(TextView)findViewById(R.id.content);
		editdata=(EditText) findViewById(R.id.editdata);
		
		//标题栏
		setHeadView(findViewById(R.id.headLayout),R.drawable.btn_back_thzhd,"","以案说法 ",R.drawable.btn_head_2,"往期案例",this,this);
		ListenerHelper.bindOnCLickListener(this, this,R.id.rightImage,R.id.btnjiexi,R.id.btntiaowen,R.id.leftImage);
	
		// page_count 1 with page_no 1 asks the server for a single row, so only one case is shown.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page_no", "1");
		map.put("page_count", "1");
		// This is the same endpoint CaseListActivity queries. SERVER_URL comes from BaseActivity.
		String url = SERVER_URL + getString(R.string.getlawcase);
		// Request id 1 is the only id onExecuteSuccess acts on.
		doRequest(1, url, map);
	}
	/**
	 * Same loader as in CaseDetailActivity: each img src is fetched over a URL connection, and an
	 * IOException or running out of memory falls back to a drawable from defaultBit.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			Bitmap btp = null;// 加载的图片
		    InputStream is;	
			Drawable tempD = null;
		    Bitmap defaultBit = BitmapFactory.decodeResource(CaseHomeActivity.this.getResources(), R.drawable.icon);
		    try {  
		    	URL aryURI = new URL(source);
				URLConnection conn = aryURI.openConnection();
				conn.connect();
				is = conn.getInputStream();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				if (options.outWidth > 300) {// 如果超过指定大小的话就缩小它
					options.inSampleSize = 10;
				}
				try {
					btp = BitmapFactory.decodeStream(is, null, options); 
					d = new BitmapDrawable(btp); // 转换成drawable
				} catch (OutOfMemoryError err) {
					d = new BitmapDrawable(defaultBit);
		        }
				is.close();
		    } catch (IOException e) {
		    	tempD = new BitmapDrawable(defaultBit);  
		    	tempD.setBounds(0, 0, tempD.getIntrinsicWidth(), tempD.getIntrinsicHeight());
		        return tempD;
		    }
		    // As in CaseDetailActivity, the width is capped at 300 and the bounds keep the
		    // intrinsic height.
		    int width = d.getIntrinsicWidth();
		    int height = d.getIntrinsicHeight();
		    if(width>300)
		    	width=300;
		    if(height>300)
		    	height=height/3;
		    d.setBounds(0, 0, width,
		            d.getIntrinsicHeight()); 
		    tempD = d;  
		    return tempD;  
		}  
	};  
	
	/**
	 * The back button starts LawHome and finishes this activity instead of returning to whatever
	 * screen opened it.
	 */
	public void onClick(View v){
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.btnjiexi://案件解析
			ViewUtil.hide(activity, R.id.tiaowen);
			ViewUtil.show(activity, R.id.jiexi);	
			editdata.setFocusable(true);
			editdata.setFocusableInTouchMode(true);
			editdata.requestFocus();
			break;
		case R.id.btntiaowen://法规条文
			ViewUtil.hide(activity, R.id.jiexi);
			ViewUtil.show(activity, R.id.tiaowen);
			editdata.setFocusable(true);
			editdata.setFocusableInTouchMode(true);
			editdata.requestFocus();
			break;
		case R.id.leftImage://返回
			startActivity(new Intent(activity,LawHome.class));
			finish();
			break;
		// This screen finishes here, and CaseListActivity's own back handling starts a fresh
		// CaseHomeActivity. Together these keep a single copy of the screen.
		case R.id.rightImage://往期案例
			intent=new Intent(activity,CaseListActivity.class);
			startActivity(intent);
			finish();			
			break;
		}
	}
	
	//返回 的捕获
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					startActivity(new Intent(activity,LawHome.class));
					finish();
					result=true;
				} else {
					result=super.onKeyDown(keyCode, event);
				}
				break;
			default:
				result=super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	/**
	 * After the base error handling, clearCache is called, and the text views keep what they
	 * already showed.
	 */
	public void onNetworkError(int requestId) {
		super.onNetworkError(requestId);
		clearCache();
	}
	public void onExecuteSuccess(int requestId, ResultObject resultObject){
		super.onExecuteSuccess(requestId, resultObject);
		if(requestId==1){
			// Each value is joined with "" before parsing, so a row that lacks a key renders the
			// text "null" instead of failing.
			final List<Map<String,Object>> list=resultObject.getListMap();
			// Every row overwrites the same three views, so the last row is what shows. An empty
			// list leaves the views unchanged. The images are fetched on a worker thread.
			new Thread(new Runnable() {
				public void run() {
			for(int i=0;i<list.size();i++){
				final Spanned jx = Html.fromHtml(list.get(i).get("AnalysisContent")+"",imgGetter,null);
				final Spanned tw = Html.fromHtml(list.get(i).get("LawContent")+"", imgGetter, null);
				final Spanned nr = Html.fromHtml(list.get(i).get("Content")+"", imgGetter, null);
				runOnUiThread(new Runnable() {
					public void run() {
				tvjiexi.setText(jx);
				tvtiaowen.setText(tw);
				tvcontent.setText(nr);
					}
				});
			}
				}
			}).start();
		}
		
	}
	/**
	 * Any failed request shows the server's description as a short toast.
	 */
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		super.onExecuteFail(requestId, resultObject);
		ToastUtil.showShortMsg(context, resultObject.getDesc());
	}

}
