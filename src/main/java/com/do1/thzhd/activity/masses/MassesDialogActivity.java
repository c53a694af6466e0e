/*
 * Loads department names with one request on create and appends each row's name to the list that
 * backs the adapter. A tap sets the picked name as the result and closes the screen.
 */
package com.do1.thzhd.activity.masses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the department a message is addressed to (@部门): lists the departments the server gives
 * and returns the one tapped as the extra "input" with result code 2.
 */
public class MassesDialogActivity extends BaseActivity {

	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masses_dialog);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", getString(R.string.masses_pick_dept), 0, "", null, null);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		ListView list = (ListView) findViewById(R.id.dept_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes names directly, the same list the adapter shows.
				setResult(2, new Intent().putExtra("input", names.get(position)));
				finish();
			}
		});
		// Request id 0 with no parameters; the reply's list rows feed onExecuteSuccess.
		doRequest(0, SERVER_URL + getString(R.string.getmassdepartments), new HashMap<String, String>());
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		// Each success appends, so a second reply would add its names after the first; a row
		// without name shows the text null, because String.valueOf prints null.
		for (Map<String, Object> row : resultObject.getListMap()) {
			names.add(String.valueOf(row.get("name")));
		}
		adapter.notifyDataSetChanged();
	}
}
