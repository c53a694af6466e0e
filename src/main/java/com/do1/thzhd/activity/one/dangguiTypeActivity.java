/*
 * Shows a menu of seven rows and opens tiaoliActivity for whichever row is tapped, passing a
 * "type" code and a "title" string as extras. onCreate sets the layout and the header, then binds
 * one shared listener to all seven row ids. The listener chooses the extras from the id of the
 * clicked view.
 */
package com.do1.thzhd.activity.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

/** 
 * 
 * <p>Title:首页党规Activity  </p>
 */
public class dangguiTypeActivity extends BaseActivity{

	private Context context; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.danggui_type);
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "党规", 0,"", null, null);
	    ListenerHelper.bindOnCLickListener(this, click, 
	    		R.id.lay1,R.id.lay2,R.id.lay3,R.id.lay4,R.id.lay5,R.id.lay6,R.id.lay7);
	}
	
	/**
	 * Every row uses one intent aimed at tiaoliActivity, and only the extras differ. The "type"
	 * values "1" to "7" are the codes tiaoliActivity turns into page paths, so a new row needs a
	 * matching branch there.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,tiaoliActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			switch(v.getId()){
			
			case R.id.lay1:
				intent.putExtra("type", "1");
				intent.putExtra("title", "条例");
				break;
			case R.id.lay2:
				intent.putExtra("type", "2");
				intent.putExtra("title", "办法");
				break;
			case R.id.lay3:
				intent.putExtra("type", "3");
				intent.putExtra("title", "准则");
				break;
			case R.id.lay4:
				intent.putExtra("type", "4");
				intent.putExtra("title", "规定");
				break;
			case R.id.lay5:
				intent.putExtra("type", "5");
				intent.putExtra("title", "规范性文件");
				break;
			case R.id.lay6:
				intent.putExtra("type", "6");
				intent.putExtra("title", "细则");
				break;

			case R.id.lay7:
				intent.putExtra("type", "7");
				intent.putExtra("title", "解释答复");
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};

}
