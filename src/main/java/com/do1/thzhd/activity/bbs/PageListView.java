package com.do1.thzhd.activity.bbs;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;

import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * A screen with a paged list: request(url, params) loads page 1, each reply's rows go to
 * changeAdapterData, and a footer loads the next page while the server has more.
 */
public class PageListView extends BaseActivity {

	/** The request id of the list's pages. */
	private static final int PAGE_REQUEST = 0x5e1;

	private BaseAdapter adapter;
	private TextView more;
	private String url;
	private Map<String, String> params;
	private int page;
	private int totalPages;

	public void initView(ListView listView, BaseAdapter adapter) {
		this.adapter = adapter;
		more = new TextView(this);
		more.setText("加载更多");
		more.setPadding(0, 16, 0, 16);
		more.setGravity(android.view.Gravity.CENTER);
		more.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		more.setVisibility(View.GONE);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load(page + 1);
			}
		});
		listView.addFooterView(more, null, false);
		listView.setAdapter(adapter);
	}

	/** Loads page 1 of url with these parameters (page_no is set for each page). */
	public void request(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
		load(1);
	}

	private void load(int pageNo) {
		more.setVisibility(View.GONE);
		params.put("page_no", String.valueOf(pageNo));
		doRequest(PAGE_REQUEST, url, params);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject result) {
		super.onExecuteSuccess(requestId, result);
		if (requestId == PAGE_REQUEST) {
			page = Integer.parseInt(params.get("page_no"));
			totalPages = result.getTotalPage();
			changeAdapterData(result.getListMap());
			adapter.notifyDataSetChanged();
			more.setVisibility(page < totalPages ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject result) {
		super.onExecuteFail(requestId, result);
		if (requestId == PAGE_REQUEST) more.setVisibility(page < totalPages ? View.VISIBLE : View.GONE);
	}

	/** Takes one page's rows into the screen's list. */
	protected void changeAdapterData(List<Map<String, Object>> listMap) {
	}
}
