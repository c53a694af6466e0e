/*
 * Shows a list of items fetched from the server and offers to open an entry marked as a file.
 * onCreate reads the "type" and "title" extras, shows the title in the header and sends request 2
 * with empty params. The list is filled from the result in onExecuteFail for request id 2, while
 * onExecuteSuccess only defers to the parent. Tapping a row whose image view has the tag "9" shows
 * a CondimentDialog asking whether to open the file named by that row's title text.
 */
package com.do1.thzhd.activity.one;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.userinfolist.InfoListView;
import com.do1.thzhd.activity.law.userinfolist.InfoModel;
import com.do1.thzhd.activity.mine.box.down.CondimentDialog;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与时俱进
 */
public class yushijujinActivity extends BaseActivity{
	private Context context;
	private InfoListView listview;
	private TempVedioListAdapter adapter;
	private String type;
	private String title;
	private List<Map<String, Object>> mlistMap = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfolistactivity);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		context = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,"", title, 0, "", this, this);

		listview = (InfoListView) findViewById(R.id.listview);
		// The list address is the server's address plus a fixed path. The "type" extra read above
		// does not change it.
		String url = SERVER_URL.substring(0, SERVER_URL.length() - 1);

		Map<String, String> params = new HashMap<String, String>();
		url = url + "/study/zhang/5/1.html";
		// Request id 2 links this call to the branch in onExecuteFail that builds the adapter.
		doRequest(2, url, params);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView v = (TextView)view.findViewById(R.id.title);
				// The tag is checked for null first because toString on a missing tag would throw.
				// Only the tag "9" opens the dialog, and taps on other rows do nothing.
				if(view.findViewById(R.id.image).getTag()!=null&&"9".equals(view.findViewById(R.id.image).getTag().toString())) {
					CondimentDialog dialog = new CondimentDialog(context,R.style.dialog, 3);
					dialog.setCanceledOnTouchOutside(false);
					dialog.updateDialog2("打开", "是否打开该文件？", v.getText().toString());
					dialog.show();
				}
			}
		});
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		// Only request 2 is handled. The result's list of maps goes straight to
		// TempVedioListAdapter, and listArr is reset to an empty list.
		if(requestId == 2) {
			listArr  = new ArrayList<InfoModel>();
			List<Map<String, Object>> list = resultObject.getListMap();
			adapter = new TempVedioListAdapter(this, list);
			listview.setAdapter(adapter);
		}
	}
	List <InfoModel> listArr ;
}
