/*
 * Binds each map to a row by copying the value under each key into the TextView with the matching
 * id. When resource2 is not 0, even positions use resource and odd positions use resource2, and
 * the two view types keep ListView from reusing one layout's view for the other.
 */
package com.do1.thzhd.activity.parent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Shows rows of maps: the value under keys[i] fills the text view ids[i]. With a second layout,
 * rows take the two layouts in turn.
 */
public class SimpleAdapterAdvance extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> data;
	private final int resource;
	private final int resource2;
	/**
	 * keys[i] pairs with ids[i]; ids needs at least as many entries as keys.
	 */
	private final String[] keys;
	private final int[] ids;

	public SimpleAdapterAdvance(Context context, List<Map<String, Object>> data, int resource, int resource2,
			String[] keys, int[] ids) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.resource2 = resource2;
		this.keys = keys;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make ListView reuse views separately for each layout.
		return resource2 == 0 ? 1 : 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 3 gives type 1 and so resource2; position 4 gives type 0 and resource.
		return resource2 == 0 ? 0 : position % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A reused view already has the layout of this position's type, so the layout is
			// chosen only when inflating.
			int layout = getItemViewType(position) == 1 ? resource2 : resource;
			view = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		Map<String, Object> row = data.get(position);
		for (int i = 0; i < keys.length; i++) {
			View v = view.findViewById(ids[i]);
			// Ids that are missing or not TextViews are skipped; a null value shows as "".
			if (v instanceof TextView) {
				Object value = row.get(keys[i]);
				((TextView) v).setText(value == null ? "" : value.toString());
			}
		}
		return view;
	}
}
