/*
 * Menu of four notice categories. Each tile opens the same list screen, MassesNoticeListActivity,
 * and the tiles differ only in the type extra they send. That screen reads the extra to pick its
 * header title and to fill the parameters of its list request.
 */
package com.do1.thzhd.activity.masses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

/**
 * 活动通知分类
 */
public class MassesNoticeActivity extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.masses_activity_type);
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
                        "", getString(R.string.activitynotice ), 0, "", null,
                        null);
        ListenerHelper.bindOnCLickListener(this, this, R.id.layout1,
                                        R.id.layout2,
                                        R.id.layout3 ,
                                        R.id.layout4);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Declared once before the switch so that every case can assign it.
        Intent intent;
        switch (v.getId()) {
        case R.id.layout1:
    		 intent = new Intent(this,MassesNoticeListActivity.class);
             // Tiles map to types in order: layout1 to "3", layout2 to "4", layout3 to "5",
             // layout4 to "6". The list screen names only these four values, so a tile sending
             // anything else would get a title without a category name.
             intent.putExtra("type","3");
             startActivity(intent);
            break;
        case R.id.layout2:
       	    intent = new Intent(this ,MassesNoticeListActivity.class);
            intent.putExtra("type","4");
            startActivity(intent);
            break;
        case R.id.layout3:
       	    intent = new Intent(this ,MassesNoticeListActivity.class);
            intent.putExtra("type","5");
            startActivity(intent);
            break;
        case R.id.layout4:
       	    intent = new Intent(this ,MassesNoticeListActivity.class);
            intent.putExtra("type","6");
            startActivity(intent);
            break;
        default:
            break;
        }
    }


}
