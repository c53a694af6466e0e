/*
 * Shows one law case whose three HTML texts arrive as Intent extras "content", "tiaowen" and
 * "jiexi", as CaseListActivity's row click sends them. onCreate reads the extras, sets up the
 * header and click bindings, then converts all three texts with Html.fromHtml on a worker thread,
 * because imgGetter downloads each embedded image. The resulting Spanned values are posted back to
 * the UI thread and set into the three TextViews. onClick then switches between the analysis view
 * and the statute view.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CaseDetailActivity extends BaseActivity {
	
	private Context context;
	
	//定义页面控件变量
	private Activity activity;
	TextView tvjiexi;
	TextView tvtiaowen;
	TextView tvcontent;
	TextView casename;
	EditText editdata;
	
	/**
	 * Raw HTML taken from the launching Intent in onCreate, and read again by the worker thread.
	 */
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
		ViewUtil.setText(activity, R.id.casename, "往期案例");
		editdata=(EditText) findViewById(R.id.editdata);
		Intent intent=getIntent();
		content = intent.getStringExtra("content");
		tiaowen=intent.getStringExtra("tiaowen");
		jiexi=intent.getStringExtra("jiexi");
		
		//标题栏
		setHeadView(findViewById(R.id.headLayout),R.drawable.icon_back,"","以案说法 ",0,"",null,this);
		// These ids route to onClick below, but only btnjiexi and btntiaowen have cases there.
		// rightImage gets only the handling in BaseActivity.
		ListenerHelper.bindOnCLickListener(this, this,R.id.rightImage,R.id.btnjiexi,R.id.btntiaowen);
	
		Html.fromHtml(content);
		// Each img tag in the HTML is fetched through imgGetter, which opens a URL connection, one
		// image at a time: so on a worker thread, the texts then set on the UI thread.
		new Thread(new Runnable() {
			public void run() {
		final Spanned jx = Html.fromHtml(jiexi, imgGetter, null);  
		final Spanned tw = Html.fromHtml(tiaowen, imgGetter, null);  
		final Spanned nr = Html.fromHtml(content, imgGetter, null);  
		runOnUiThread(new Runnable() {
			public void run() {
		tvjiexi.setText(jx);
		tvtiaowen.setText(tw);
		tvcontent.setText(nr);
			}
		});
			}
		}).start();
	}
	/**
	 * Turns an img src into a drawable from the fetched stream. An IOException, or running out of
	 * memory while decoding, gives a drawable built from defaultBit instead.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			Bitmap btp = null;// 加载的图片
		    InputStream is;	
			Drawable tempD = null;
		    // The fallback bitmap is decoded on every call, before the fetch, so it is ready for
		    // both the IOException path and the out-of-memory path.
		    Bitmap defaultBit = BitmapFactory.decodeResource(CaseDetailActivity.this.getResources(), R.drawable.icon);
		    try {  
		    	URL aryURI = new URL(source);
				URLConnection conn = aryURI.openConnection();
				conn.connect();
				is = conn.getInputStream();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// When this branch runs, inSampleSize 10 decodes the image at a tenth of each
				// dimension. For example, a 1000×800 image becomes 100×80.
				if (options.outWidth > 300) {// 如果超过指定大小的话就缩小它
					options.inSampleSize = 10;
				}
				// The inner try catches only OutOfMemoryError, so the stream is closed after
				// either a decoded or a fallback drawable.
				try {
					btp = BitmapFactory.decodeStream(is, null, options); 
					Log.v("", source);
					d = new BitmapDrawable(btp); // 转换成drawable
		            
				} catch (OutOfMemoryError err) {
					d = new BitmapDrawable(defaultBit);
		        }
				is.close();
		    } catch (IOException e) {
		    	// The IOException path gives the fallback its own intrinsic size and returns
		    	// early, so it skips the width cap below.
		    	tempD = new BitmapDrawable(defaultBit);  
		    	tempD.setBounds(0, 0, tempD.getIntrinsicWidth(), tempD.getIntrinsicHeight());
		    	Log.v("", "exception");
		        return tempD;
		    }
		    // Only the width is capped for the bounds; the bounds' height is the drawable's
		    // intrinsic height. For example, a 640×480 image is laid out in a 300×480 box.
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
	 * super.onClick runs first for clicks BaseActivity handles. The cases below only show one of
	 * the two content views and hide the other.
	 */
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnjiexi://案件解析
			ViewUtil.hide(activity, R.id.tiaowen);
			ViewUtil.show(activity, R.id.jiexi);	
			// After either panel switch, focus moves to editdata, which is made focusable before
			// the request.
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
		}
	}
	
}
