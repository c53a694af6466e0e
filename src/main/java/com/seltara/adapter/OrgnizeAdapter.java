/*
 * Binds a list of Organize objects to rows of the orgnize_item layout. Each row shows the
 * organisation's orderValue as its place, its name, and its competeValue as its points. The
 * adapter keeps the caller's list itself rather than a copy, so changes to it show after
 * notifyDataSetChanged.
 */
package com.seltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltara.bean.Organize;
import com.seltara.map.R;

import java.util.List;

/** Rows of the organisation list (OrgnaziActivity): place, name and points of each organisation. */
public class OrgnizeAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Organize> organizes;

	public OrgnizeAdapter(Context context, List<Organize> organizes) {
		this.inflater = LayoutInflater.from(context);
		this.organizes = organizes;
	}

	@Override
	public int getCount() {
		return organizes.size();
	}

	@Override
	public Object getItem(int position) {
		return organizes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the organisations' own ids, so two entries with the same id get the same row
		// id.
		return organizes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when offered; otherwise one is inflated. attachToRoot false
		// lets the list attach the row itself while the parent's layout params still apply.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.orgnize_item, parent, false);
		}
		// String.valueOf is needed below because setText with a bare int would look up a string
		// resource of that id.
		Organize organize = organizes.get(position);
		((TextView) convertView.findViewById(R.id.tv_orgnize_place)).setText(String.valueOf(organize.getOrderValue()));
		((TextView) convertView.findViewById(R.id.tv_orgnize_name)).setText(organize.getName());
		((TextView) convertView.findViewById(R.id.tv_orgnize_points)).setText(String.valueOf(organize.getCompeteValue()));
		return convertView;
	}
}
