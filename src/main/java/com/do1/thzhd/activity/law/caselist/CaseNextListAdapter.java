/*
 * Adapts a list of row maps held by the caller; the list is read on every call, so changes the
 * caller makes show after notifyDataSetChanged.
 */
package com.do1.thzhd.activity.law.caselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.do1.thzhd.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of the case list: each case's title and date, from the list the screen keeps.
 */
public class CaseNextListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> list;
	private final int layout;

	/**
	 * The layout must contain TextViews with the ids Title and CreateTime.
	 */
	public CaseNextListAdapter(Context context, List<Map<String, Object>> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position stands as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; both texts are rewritten below, so nothing of its
		// old row remains.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		// Each value is joined to an empty string below, so a missing key shows the text null.
		Map<String, Object> row = list.get(position);
		((TextView) view.findViewById(R.id.Title)).setText(row.get("Title") + "");
		((TextView) view.findViewById(R.id.CreateTime)).setText(row.get("CreateTime") + "");
		return view;
	}
}
