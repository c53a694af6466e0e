/*
 * Shows an about screen with the version text and three tappable views: the back button closes the
 * activity, and the other two open web pages. onCreate loads the layout, init looks up the views
 * and creates one click listener, and setupView fills in the version text and attaches that
 * listener to all three views.
 */
package com.seltara.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltara.common.PublicFunctions;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapView.OcnMapView;

/**
 * 
 * @function 关于软件。 
 * 
 */
public class AboutActivity extends Activity{

	private ImageView btnBack = null;
	private TextView  tvVerId = null;
	private LinearLayout  llOfficalBlog = null;
	private LinearLayout  llOfficalSite = null;
	private OnClick onClick = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		init(); // 变量初始化。
		setupView(); // 设置视图。
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 分辨率改变后修改布局参数。
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration and the screen size held in OcnMapView's static fields to
		// ConfigurationChanger.
		ConfigurationChanger.onConfigurationChanged(newConfig,this,OcnMapView.scrH,OcnMapView.scrW);
	}
	
	/**
	 * 初始化变量.
	 */
	private void init(){
		btnBack = (ImageView)findViewById(R.id.btn_back);
		tvVerId = (TextView)findViewById(R.id.tv_ver_id);
		llOfficalBlog = (LinearLayout)findViewById(R.id.ll_official_blog);
		llOfficalSite = (LinearLayout)findViewById(R.id.ll_official_site);
		onClick = new OnClick();
	}
	
	/**
	 * 设置视图
	 */
	private void setupView(){
		 String verIdIs = PublicFunctions.getStringFromResources(this, R.string.str_ver_id_is);
		 String curVerId = PublicFunctions.getStringFromResources(this, R.string.str_version_id);
		 // The label joins the prefix resource and the version resource with no separator.
		 tvVerId.setText(verIdIs + curVerId);
		 btnBack.setOnClickListener(onClick);
		 llOfficalBlog.setOnClickListener(onClick);
		 llOfficalSite.setOnClickListener(onClick);
	}
	
	/**
	 * @function 监听器。
	 *
	 */
	private class OnClick implements View.OnClickListener{

		/**
		 * One listener serves all three views and dispatches on the view id; any other id is
		 * ignored.
		 */
		@Override
		public void onClick(View v) {
			/* 返回 */
			if(v.getId() == R.id.btn_back)
				finish();
			/* 官方博客 */
			else if(v.getId() == R.id.ll_official_blog){
				Uri ocnMblogUri = Uri.parse("http://weibo.com/exampleaccount");
				// ACTION_VIEW with an http Uri lets the system choose a browser to show the page.
				Intent ocnMblogIntent = new Intent(Intent.ACTION_VIEW,ocnMblogUri);
				AboutActivity.this.startActivity(ocnMblogIntent);
				
			}
			/* 官方网站 */
			else if(v.getId() == R.id.ll_official_site){
				Uri ocnSiteUri = Uri.parse("http://maps.example/m/");
				Intent ocnSiteIntent = new Intent(Intent.ACTION_VIEW,ocnSiteUri);
				AboutActivity.this.startActivity(ocnSiteIntent);
				
			}
				
		}
		
	}
}
