/*
 * Shows a list of row maps owned by the caller and marks one position as current through its
 * background colour.
 */
package com.do1.thzhd.activity.mine;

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
 * The branches found by SelectPartyActivity: shows each row's "title" and highlights the row picked
 * through setCurrentID.
 */
public class PartyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * -1 matches no position, so no row is highlighted until setCurrentID is called.
	 */
	private int currentID = -1;

	public PartyListAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Takes a list position, not a server id; the highlight moves when rows are redrawn, e.g.
	 * after notifyDataSetChanged.
	 */
	public void setCurrentID(int currentID) {
		this.currentID = currentID;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.party_list_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.party_title);
		// A missing title shows as the text null.
		title.setText("" + list.get(position).get("title"));
		// Both branches set a background, which clears any highlight a recycled view carries from
		// another position.
		convertView.setBackgroundResource(position == currentID ? R.color.party_item_on : R.color.party_item);
		return convertView;
	}
}
