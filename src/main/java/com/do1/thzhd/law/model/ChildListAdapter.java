/*
 * Adapter that shows a list of strings, one row per entry. Each row is inflated from
 * child_item_layout and shows its text in the name view, tinted with the lawitem color, beside a
 * button whose tap shows that text in a short toast. The list is given through setList and can
 * later be grown at the front or the end.
 */
package com.do1.thzhd.law.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.do1.thzhd.R;

import java.util.List;

public class ChildListAdapter extends BaseAdapter {

	
	private Context mContext;
	private Activity mActivity;
	private List<String> mList;
	
	/**
	 * Only the contexts are stored here and no list is created, so setList must run before
	 * getCount or getView is called.
	 */
	public ChildListAdapter(Activity activity){
		mContext = activity.getApplicationContext();
		mActivity = activity;
	}
	
	@Override
	public int getCount() {
        //有多少行
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Keeps the caller's list object itself, so InsertData and AddMoreData change that same list.
	 */
	public void setList(List<String> list){
		  mList= list;
	      notifyDataSetChanged();
	}
	
	/**
	 * Adds the items at the front: with rows [a, b], inserting [x] gives x, a, b.
	 */
	public void InsertData(List<String> list){
		   mList.addAll(0, list);
		   notifyDataSetChanged();
	}
	
	public void AddMoreData(List<String> list){
		  mList.addAll(list);
		  notifyDataSetChanged();
	}
	
	public List<String> GetData(){
		  return mList;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * viewholder
		 */
		
		ViewHolder viewHolder = new ViewHolder();
	    View view = View.inflate(mContext, R.layout.child_item_layout, null);
	    //获取视图
	    viewHolder.name = (TextView) view.findViewById(R.id.name);
	    viewHolder.btngo = (Button) view.findViewById(R.id.btngo);
	    // The listener reads the label's text when tapped, so it shows whatever this row displays
	    // at that moment.
	    viewHolder.btngo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "ddd"+viewHolder.name.getText(), Toast.LENGTH_SHORT).show();
			}
		});
	    viewHolder.name.setText(getItem(position));
	    viewHolder.name.setTextColor(view.getResources().getColor(R.color.lawitem));
		return view;
	}
	
	
	class ViewHolder{	    
		TextView name;
		Button btngo;
		
	}

}
