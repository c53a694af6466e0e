/*
 * Shows a menu of six entries and opens a content screen for the one tapped. onCreate loads the
 * layout, sets the header with a back button and a fixed title, then attaches the single listener
 * click to all six row views. onClick picks the target activity from the clicked view's id and
 * passes it a "type" code and a display "title" as string extras.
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
 *习近平系列讲话
 */
public class xjpHuaActivity  extends  BaseActivity{
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xjp_hua);
        context = this;
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "","习近平总书记系列重要讲话", 0, "", null, null);
        // Binding has to come after setContentView so that the six ids resolve to views in the
        // inflated layout.
        ListenerHelper.bindOnCLickListener(this,click,R.id.lay1,R.id.lay2,R.id.lay3,R.id.lay4,R.id.lay5,R.id.lay6);
    }
    /**
     * One listener is shared by all six rows, so the switch on the view id is the only thing that
     * tells them apart.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Rows 1, 3 and 4 open tiaoliActivity, row 2 opens talkTypeActivity, and rows 5 and 6
            // open VedioActivity. Each case replaces the intent built above with a new explicit
            // one.
            switch (v.getId()) {
                case R.id.lay1:
                    intent = new Intent(xjpHuaActivity.this,tiaoliActivity.class);
                    intent.putExtra("type","19");
                    intent.putExtra("title", "“人民群众是我们的力量源泉”---记中共中央总书记习近平");
                    break;
                case R.id.lay2:
                    intent = new Intent(xjpHuaActivity.this,talkTypeActivity.class);
                    intent.putExtra("type","9");
                    intent.putExtra("title", "习近平谈治国理政");
                    break;
                case R.id.lay3:
                    intent = new Intent(xjpHuaActivity.this,tiaoliActivity.class);
                    intent.putExtra("type","20");
                    intent.putExtra("title", "习近平关于党风廉政建设和反腐败斗争论述");
                    break;
                case R.id.lay4:
                    intent = new Intent(xjpHuaActivity.this,tiaoliActivity.class);
                    intent.putExtra("type","21");
                    intent.putExtra("title", "习近平总书记系列重要讲话");
                    break;
                case R.id.lay5:
                    intent = new Intent(xjpHuaActivity.this, VedioActivity.class);
                    // This is the same "type" value as row 4, but it is sent to VedioActivity
                    // instead of tiaoliActivity, so the target screen together with the code is
                    // what separates the two rows.
                    intent.putExtra("type", "21");
                    intent.putExtra("title", "与时俱进话党章");
                    break;
                case R.id.lay6:
                    intent = new Intent(xjpHuaActivity.this, VedioActivity.class);
                    intent.putExtra("type", "23");
                    intent.putExtra("title", "习近平总书记讲话听学");
                    break;
                default:
                    break;
            }
            startActivity(intent);
        }
    };
}
