/*
 * Landing screen for the mass-line section. It sets the centre title, and each of four layout
 * tiles opens its own screen through onClick.
 */
package com.do1.thzhd.activity.masses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.component.util.ListenerHelper;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

/**
 * 群众路线
 */
public class MassesIndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.masses_index);
        aq.find(R.id.centerTitle).text(getString(R.string.qunzhongluxian));
        // The four ids bound here are exactly the cases onClick switches on. A tile added to the
        // layout needs both an id here and a case below.
        ListenerHelper.bindOnCLickListener(this, this, R.id.layout_activitynotice,
                                        R.id.layout_minqing,
                                        R.id.layout_minyi ,
                                        R.id.layout_qunzhong);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.layout_qunzhong:
            Intent intent = new Intent(this, PeopleOptionActivity.class);
            startActivity(intent);
            break;
        case R.id.layout_minyi:
        	  // The intent variable declared in the first case is reused here because all cases of
        	  // a switch share one scope. Each case assigns it before use.
        	  intent = new Intent(this, PeopleWillListActivity.class);
              startActivity(intent);
            break;
        case R.id.layout_minqing:
        	  intent = new Intent(this, PeopleConditionsListActivity.class);
              startActivity(intent);
            break;
        case R.id.layout_activitynotice:
        	  intent = new Intent(this, MassesNoticeActivity.class);
              startActivity(intent);
            break;

        default:
            break;
        }
    }

}
