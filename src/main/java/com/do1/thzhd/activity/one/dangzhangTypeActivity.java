/*
 * Shows a menu of six rows and starts a different screen for each row: tiaoliActivity with type
 * "8" or "9", WapViewActivity2 with a page address built on SERVER_URL,
 * dangzhangVedioTypeActivity, or yushijujinActivity. onCreate binds one listener to all six ids.
 * The listener builds a new intent in each case, so the started intent carries only the target and
 * the extras that its case sets.
 */
package com.do1.thzhd.activity.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.common.WapViewActivity2;
import com.do1.thzhd.activity.parent.BaseActivity;

/** 
 * 
 * <p>Title:首页党章Activity  </p>
 */
public class dangzhangTypeActivity extends BaseActivity{
	private Context context; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.dangzhang_type_activity);
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "党章", 0,"", null, null);
	    ListenerHelper.bindOnCLickListener(this, click, 
	    		R.id.lay1,R.id.lay2,R.id.lay3,R.id.lay4,R.id.lay5,R.id.lay111);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			// Each case replaces the intent made above with a new one for its own target, so
			// nothing set before the switch reaches the started screen.
			switch(v.getId()){
			
			case R.id.lay1:
				intent = new Intent(dangzhangTypeActivity.this,tiaoliActivity.class);
				// tiaoliActivity maps "8" and "9" to page paths. These codes differ from the "1"
				// to "7" codes sent by dangguiTypeActivity, so each code selects its own page.
				intent.putExtra("type", "8");
				intent.putExtra("title", "十九大党章");
				break;
			case R.id.lay2:
				intent = new Intent(dangzhangTypeActivity.this,tiaoliActivity.class);
				intent.putExtra("type", "9");
				intent.putExtra("title", "历次党章、历史背景、修正简述");
				break;
			case R.id.lay3:
				intent = new Intent(dangzhangTypeActivity.this, WapViewActivity2.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// SERVER_URL already ends in "/", since tiaoliActivity removes that last character
				// before appending its paths. The relative path is therefore appended with no
				// separator.
				intent.putExtra("url", SERVER_URL + "mobile/index.html");
				intent.putExtra("title", "党章");
				break;
			case R.id.lay4:
				intent = new Intent(dangzhangTypeActivity.this,dangzhangVedioTypeActivity.class);
				intent.putExtra("type", "4");
				intent.putExtra("title", "组工干部读党章");
				break;
			case R.id.lay5:
				intent = new Intent(dangzhangTypeActivity.this,yushijujinActivity.class);
				intent.putExtra("type", "5");
				intent.putExtra("title", "与时俱进话党章");
				break;
			case R.id.lay111:
				intent = new Intent(dangzhangTypeActivity.this, WapViewActivity2.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// Same target as the lay3 case, with the same title but a different page under the
				// server address.
				intent.putExtra("url", SERVER_URL + "study/dzlchgtpz/index.html");
				intent.putExtra("title", "党章");
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};

}
