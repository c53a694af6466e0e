package com.do1.thzhd.widght.pager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.do1.component.parse.DataParser;
import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.activity.parent.BaseListActivity;
import com.do1.thzhd.util.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages a list through the party-service server: posts the query parameters with page_no (from 1)
 * and page_size to SERVER_URL + method (or the address given by url()), appends each page's rows
 * to the list, and asks for the next page when the list is scrolled to its end while the reply's
 * total_pages says more remain. The footer shows while more remain.
 */
public class SimpleListViewPageControll {

	public static final int PAGE_SIZE = 10;

	private final Activity activity;
	private String method;
	private final ListView listView;
	private final List<Map<String, Object>> mListData;
	private final DataParser<String> parser;
	private View footer;
	private BaseAdapter adapter;
	private ProgressDialog progress;
	private String url;
	private Map<String, Object> mapValues = new HashMap<String, Object>();
	private int page;
	private int totalPages;
	private boolean loading;
	private boolean footerShown;
	/** Raised by reset(), so a page asked for before it is dropped. */
	private int generation;

	public SimpleListViewPageControll(Activity activity, String method, ListView listView,
			List<Map<String, Object>> listData, DataParser<String> parser) {
		this.activity = activity;
		this.method = method;
		this.listView = listView;
		this.mListData = listData;
		this.parser = parser;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (!loading && page > 0 && page < totalPages && first + visible >= total) {
					load(page + 1);
				}
			}
		});
	}

	public SimpleListViewPageControll footer(View footer) {
		this.footer = footer;
		return this;
	}

	public SimpleListViewPageControll adapter(BaseAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	public SimpleListViewPageControll progress(ProgressDialog progress) {
		this.progress = progress;
		return this;
	}

	/** The whole address to page through; null for SERVER_URL + method. */
	public SimpleListViewPageControll url(String url) {
		this.url = url;
		return this;
	}

	/** Empties the list and starts paging again. */
	public SimpleListViewPageControll reset() {
		generation++;
		loading = false;
		page = 0;
		totalPages = 0;
		mListData.clear();
		showFooter(false);
		if (adapter != null) adapter.notifyDataSetChanged();
		return this;
	}

	/** Loads the first page for these parameters. */
	public void loadPage(Map<String, Object> params, String method) {
		this.mapValues = params;
		this.method = method;
		load(1);
	}

	public void setMapValues(Map<String, Object> mapValues) {
		this.mapValues = mapValues;
	}

	public Map<String, Object> getMapValues() {
		return mapValues;
	}

	public List<Map<String, Object>> getmListData() {
		return mListData;
	}

	private void load(final int pageNo) {
		loading = true;
		final int asked = generation;
		final Map<String, Object> params = new HashMap<String, Object>(mapValues);
		params.put("page_no", pageNo);
		params.put("page_size", PAGE_SIZE);
		final String address = url != null ? url : Constants.SERVER_URL + method;
		if (pageNo == 1 && progress != null && !activity.isFinishing()) progress.show();
		BaseActivity.exchange(address, BaseActivity.FORM, BaseActivity.form(params), parser,
				new BaseActivity.Reply() {
					public void done(ResultObject result) {
						loaded(asked, pageNo, result);
					}
				});
	}

	private void loaded(int asked, int pageNo, ResultObject result) {
		if (progress != null && progress.isShowing()) progress.dismiss();
		if (asked != generation || activity.isDestroyed()) return;
		loading = false;
		if (result == null) {
			ToastUtil.showShortMsg(activity, activity.getString(R.string.network_error));
			return;
		}
		if (!result.isSuccess()) {
			if (!TextUtils.isEmpty(result.getDesc())) ToastUtil.showShortMsg(activity, result.getDesc());
			return;
		}
		page = pageNo;
		totalPages = result.getTotalPage();
		mListData.addAll(result.getListMap());
		showFooter(page < totalPages);
		if (adapter != null) adapter.notifyDataSetChanged();
		if (activity instanceof BaseListActivity) ((BaseListActivity) activity).success(result);
	}

	private void showFooter(boolean show) {
		if (footer == null || show == footerShown) return;
		if (show) listView.addFooterView(footer, null, false);
		else listView.removeFooterView(footer);
		footerShown = show;
	}
}
