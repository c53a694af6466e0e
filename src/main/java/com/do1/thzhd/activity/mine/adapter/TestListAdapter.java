/*
 * Binds a list of test topics, each a map from the server-style keys SpecialName,
 * SpeciaDescription and SpecialID, to rows of test_index_item. A ViewHolder cached in each row's
 * tag avoids repeated findViewById calls. Each row's enter text starts DuesTestActivity with the
 * topic's SpecialID as "flag" and its name as "title", the same extras TestIndexActivity sends.
 */
package com.do1.thzhd.activity.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.mine.DuesTestActivity;

import java.util.List;
import java.util.Map;

public class TestListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The list is kept by reference, so getCount and getItem read its current contents each time
	 * they are called.
	 */
	private List<Map<String,Object>> maps;
	
	public TestListAdapter(Context context, List<Map<String,Object>> maps) {
		this.context = context;
		this.maps = maps;
		this.inflater = LayoutInflater.from(this.context); 
	}
	
	@Override
	public int getCount() {
		return maps.size();
	}
	@Override
	public Map<String,Object> getItem(int position) {
		return maps.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow list order rather than SpecialID.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its holder is
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.test_index_item, parent, false);
			holder.tvDescribe = (TextView) convertView.findViewById(R.id.id_content);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.id_title);
			holder.tvEnter = (TextView) convertView.findViewById(R.id.enter);
			convertView.setTag(holder);
		}
		else{ 
			holder = (ViewHolder)convertView.getTag();
		}
		// Each value is cast to String, so a map holding another type under these keys throws
		// ClassCastException.
		final String title = (String) getItem(position).get("SpecialName");
		String describe = (String) getItem(position).get("SpeciaDescription");
		final String SpecialID = (String) getItem(position).get("SpecialID");
		holder.tvTitle.setText(title);
		holder.tvDescribe.setText(Html.fromHtml(describe));
		// The listener is set again on every bind because a recycled row would otherwise still
		// open the topic of the row it last showed.
		holder.tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("test", "position:"+position);
				Intent intent = new Intent(context,
						DuesTestActivity.class);
				intent.putExtra("flag", SpecialID);
				intent.putExtra("title", title);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		private TextView tvTitle;
		private TextView tvDescribe;
		private TextView tvEnter;
	}
}
