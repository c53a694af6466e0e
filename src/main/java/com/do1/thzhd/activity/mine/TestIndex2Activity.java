/*
 * Shows the study-test list and a header that opens the party-knowledge test. onCreate checks the
 * user's test permission: 0 opens a dialog whose cancel button closes the screen, and 1 does
 * nothing extra. The list request is sent in every case. The reply loses its entry named "百年潮·中国梦"
 * in filterData before the header and TestListAdapter are attached.
 */
package com.do1.thzhd.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.mine.adapter.TestListAdapter;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TestIndex2Activity extends BaseActivity {
    private ListView listView;
    private List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
    private TestListAdapter adapter;
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_index_2);
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",
                "学习测试", 0, "", this, null);
        initViewAndEvent();
        // A value that is not an integer makes Integer.valueOf throw NumberFormatException. Values
        // other than 0 and 1 show no dialog.
        int isTest = Integer.valueOf(constants.userInfo.getIs_can_test());

        if (isTest == 1) { // 有权限

        } else if (isTest == 0) { // 无权限 弹出框
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.show();
            Window window = dlg.getWindow();

            // 设置窗口的内容页面

            window.setContentView(R.layout.dialog);
            Button bt = (Button) window.findViewById(R.id.dialog_button_cancel);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                    TestIndex2Activity.this.finish();
                }
            });
        }

        // Called after the permission check, so the list still loads behind the dialog.
        httpRequest();
    }

    /**
     * Wraps the map in an org.json JSONObject and returns its JSON text.
     */
    public String toJsonString(Map<String, Object> map) {
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    private void httpRequest() {
        // Any exception from building the URL or sending the request is only printed, and the list
        // stays empty.
        try {
            String url = Constants.SERVER_URL + getResources().getString(R.string.testIndex2Activity);
            Map<String, String> map1 = new HashMap<String, String>();
            // SpecialID is sent empty.
            map1.put("SpecialID", "");
            setRequestMode(2);
            doRequest(0, url, map1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExecuteSuccess(int requestId, ResultObject resultObject) {
        Log.i("test", "resultObject:" + resultObject.toString());
        if (requestId == 0) {
            maps = resultObject.getListMap();
            filterData();
            // The header is added before setAdapter, as older ListView versions require. It takes
            // position 0, so adapter rows start at position 1.
            listView.addHeaderView(headView);
            adapter = new TestListAdapter(TestIndex2Activity.this, maps);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Removes only the first entry whose trimmed SpecialName matches the title. If none matches,
     * map stays null and remove(null) leaves a list without null elements unchanged.
     */
    private void filterData() {
        Map<String,Object> map = null;
        for (int i=0; i< maps.size(); i++) {
            if (maps.get(i).get("SpecialName").toString().trim().equals("百年潮·中国梦")) {
                map = maps.get(i);
                break;
            }
        }
        maps.remove(map);
    }

    private void initViewAndEvent() {
        listView = (ListView) findViewById(R.id.id_listview);
        headView = LayoutInflater.from(this)
                .inflate(R.layout.test_index_header, null);
        TextView textView = (TextView) headView.findViewById(R.id.enter);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestIndex2Activity.this, DuesTestActivity.class);
                intent.putExtra("flag", "");
                intent.putExtra("title", "党建知识测试");
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DuesTestActivity in the task and
                // closes the activities above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
