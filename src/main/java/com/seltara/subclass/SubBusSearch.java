/*
 * Supplies list rows for a BusSearchActivity through the inner BusSearchadapter. Its type, fixed
 * at construction, picks one of the activity's three data sources for both row count and row
 * content: nameList with getNameList() for site names, stations for a line's stops, and
 * staionsList for nearby stations. Each row kind has its own holder class, stored as the view's
 * tag, so a recycled view can be bound again without new lookups. The metre string is resolved
 * once from resources when the outer object is built.
 */
package com.seltara.subclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltara.common.PublicFunctions;
import com.seltara.map.BusSearchActivity;
import com.seltara.map.R;
import com.seltara.mapData.OcnMapConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class SubBusSearch {

	private BusSearchActivity busSearch = null;

	private String metre = "";

	public SubBusSearch(BusSearchActivity busSearch) {
		// busSearch serves as the Context for the resource lookup, so it must not be null here.
		this.busSearch = busSearch;
		metre = PublicFunctions.getStringFromResources(busSearch,
				R.string.str_metre);
	}

	/**
	 * BusSearch adapter
	 */
	@SuppressWarnings("unused")
	public class BusSearchadapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private int type = OcnMapConstant.REQ_SITE_NAME_LIST;

		public BusSearchadapter(Context context, int type) {
			this.type = type;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Yields 0 when the chosen source is null or type matches none of the three cases,
			// which leaves the list empty. nameList is an array, while the other two are
			// JSONArrays.
			int count = 0;
			switch (type) {
			case OcnMapConstant.REQ_SITE_NAME_LIST:
				count = busSearch.nameList != null ? busSearch.nameList.length
						: 0;
				break;
			case OcnMapConstant.REQ_LINE_SEARCH:
				count = busSearch.stations != null ? busSearch.stations
						.length() : 0;
				break;
			case OcnMapConstant.REQ_NEARBY_STATIONS:
				count = busSearch.staionsList != null ? busSearch.staionsList
						.length() : 0;
				break;
			}
			return count;
		}

		/**
		 * Returns the boxed position itself, not the row's JSON.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// For an unmatched type, convertView is returned as passed, which may be null.
			switch (type) {
			case OcnMapConstant.REQ_SITE_NAME_LIST:
				// Site name search
				convertView = getSiteNameView(position, convertView, parent);
				break;
			case OcnMapConstant.REQ_LINE_SEARCH:
				// Line search
				convertView = getLineSearchView(position, convertView, parent);
				break;
			case OcnMapConstant.REQ_NEARBY_STATIONS:
				// Nearby stations
				convertView = getNearByStaionsView(position, convertView,
						parent);
				break;
			}
			return convertView;

		}

		private View getSiteNameView(int position, View convertView,
				ViewGroup parent) {
			// A fresh view gets a new holder filled with its child views. A recycled view reuses
			// the holder set as its tag at the end of the previous bind.
			SiteNameHolder viewHolder = new SiteNameHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.site_name_item, null);
				viewHolder.siteName = (TextView) convertView
						.findViewById(R.id.tv_site_name);
			} else {
				viewHolder = (SiteNameHolder) convertView.getTag();
			}
			if (busSearch != null && busSearch.nameList != null
					&& busSearch.getNameList() != null) {
				try {
					// On failure, data becomes an empty object. The name lookup then throws,
					// siteName stays null and the row shows empty text.
					viewHolder.data = busSearch.getNameList().getJSONObject(
							busSearch.nameList[position]);
				} catch (JSONException e) {
					e.printStackTrace();
					viewHolder.data = new JSONObject();
				}
				String siteName = null;
				try {
					siteName = viewHolder.data.getString("name");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				viewHolder.siteName.setText(siteName);
			}
			convertView.setTag(viewHolder);

			return convertView;
		}

		private View getLineSearchView(int position, View convertView,
				ViewGroup parent) {
			LineSearchHolder viewHolder = new LineSearchHolder();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_search_item, null);
				viewHolder.lineSiteName = (TextView) convertView
						.findViewById(R.id.tv_line_site_name);
			} else {
				viewHolder = (LineSearchHolder) convertView.getTag();
			}

			if (busSearch.lineSearch != null) {
				// Each bind re-reads line and stations from lineSearch into the activity's fields,
				// so the row draws from the latest response. getCount sees only what was last
				// stored in stations.
				try {
					busSearch.line = busSearch.lineSearch
							.getJSONObject("line");
					busSearch.stations = busSearch.lineSearch.getJSONObject(
							"line").getJSONArray("stations");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if (busSearch.stations != null) {
				try {
					viewHolder.data = busSearch.stations.getJSONObject(position);
				} catch (JSONException e2) {
					e2.printStackTrace();
					viewHolder.data = new JSONObject();
				}

				String lineSiteName = "";
				try {
					lineSiteName = viewHolder.data.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Rows are numbered from 1, e.g. position 0 shows "1. " followed by the name.
				viewHolder.lineSiteName.setText(String.valueOf(position + 1)
						+ ". " + lineSiteName);
			}
			convertView.setTag(viewHolder);

			return convertView;
		}

		private View getNearByStaionsView(int position, View convertView,
				ViewGroup parent) {
			NearByStaionsHolder viewHolder = new NearByStaionsHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.nearby_stations_item,
						null);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				viewHolder.ivIdx = (ImageView) convertView
						.findViewById(R.id.iv_idx);
				viewHolder.stationName = (TextView) convertView
						.findViewById(R.id.tv_station_name);
			} else {
				viewHolder = (NearByStaionsHolder) convertView.getTag();
			}

			if (busSearch.staionsList != null) {
				try {
					viewHolder.data = busSearch.staionsList
							.getJSONObject(position);
				} catch (JSONException e1) {
					e1.printStackTrace();
					viewHolder.data = new JSONObject();
				}

				String siteName = "";
				try {
					siteName = viewHolder.data.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				viewHolder.stationName.setText(siteName);
				viewHolder.ivIdx.setImageResource(PublicFunctions
						.posToImg(position));
			}
			convertView.setTag(viewHolder);

			return convertView;
		}

	}

	/**
	 * Each holder keeps one row's views together with the JSON last bound to them.
	 */
	private class SiteNameHolder {
		public TextView siteName = null;
		public TextView distant = null;
		public JSONObject data = null;
	}

	private class NearByStaionsHolder {
		public LinearLayout itemLayout = null;
		public ImageView ivIdx = null;
		public TextView stationName = null;
		public JSONObject data = null;
	}

	private class LineSearchHolder {
		public TextView lineSiteName = null;
		public JSONObject data = null;
	}

}
