/*
 * Shows a list of twelve rows, lay0 to lay11, and opens VedioActivity for the tapped row. It
 * passes a "type" extra from "0" to "11" and a numbered title. onCreate binds one listener to all
 * twelve ids. The listener builds a single intent, and only its extras depend on the row.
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
 * <p>Title: dangzhangVedioTypeActivity  </p>
 */
public class dangzhangVedioTypeActivity extends BaseActivity{
	private Context context; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.dangzhang_vedio_type);
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "组工干部读党章", 0,"", null, null);
	    ListenerHelper.bindOnCLickListener(this, click, 
	    		R.id.lay0,
	    		R.id.lay1,R.id.lay2,R.id.lay3,R.id.lay4,R.id.lay5,R.id.lay6,R.id.lay7,R.id.lay8,R.id.lay9,R.id.lay10,R.id.lay11);
	}
	
	/**
	 * The type number equals the suffix of the row id. For example, lay7 gives type "7" and a
	 * title that starts with "7.". A new row needs its id added both to the bind call in onCreate
	 * and to a case here.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(dangzhangVedioTypeActivity.this,VedioActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			switch(v.getId()){
			
			case R.id.lay0:
				intent.putExtra("type", "0");
				intent.putExtra("title", "0.总纲");
				break;
			case R.id.lay1:
				intent.putExtra("type", "1");
				intent.putExtra("title", "1.第一章 党员");
				break;
			case R.id.lay2:
				intent.putExtra("type", "2");
				intent.putExtra("title", "2.第二章 党的组织制度");
				break;
			case R.id.lay3:
				intent.putExtra("type", "3");
				intent.putExtra("title", "3.第三章 党的中央组织");
				break;
			case R.id.lay4:
				intent.putExtra("type", "4");
				intent.putExtra("title", "4.第四章 党的地方组织");
				break;
			case R.id.lay5:
				intent.putExtra("type", "5");
				intent.putExtra("title", "5.第五章 党的基层组织");
				break;
			case R.id.lay6:
				intent.putExtra("type", "6");
				intent.putExtra("title", "6.第六章 党的干部");
				break;
			case R.id.lay7:
				intent.putExtra("type", "7");
				intent.putExtra("title", "7.第七章 党的纪律");
				break;
			case R.id.lay8:
				intent.putExtra("type", "8");
				intent.putExtra("title", "8.第八章 党的纪律检查机关");
				break;
			case R.id.lay9:
				intent.putExtra("type", "9");
				intent.putExtra("title", "9.第九章 党组");
				break;
			case R.id.lay10:
				intent.putExtra("type", "10");
				intent.putExtra("title", "10.第十章 党和共产主义青年团的关系");
				break;
			case R.id.lay11:
				intent.putExtra("type", "11");
				intent.putExtra("title", "11.第十一章 党徽党旗");
				break;
			// Not reached with the ids bound in onCreate. An id that is bound but has no case
			// would still start VedioActivity, with neither a "type" nor a "title" extra.
			default:
				break;
			}
			startActivity(intent);
		}
	};

}
