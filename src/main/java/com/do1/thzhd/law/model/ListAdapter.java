/*
 * Adapter for a list of TestEntity rows, each showing the entity's name and optionally an embedded
 * child list. When an entity's expand flag is "1", getView builds a fresh ChildListAdapter holding
 * one string, the entity's HTML content turned into text, and shows the child layout. Otherwise
 * that layout is hidden. The data list is given through setList and can then be grown at either
 * end.
 */
package com.do1.thzhd.law.model;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.do1.thzhd.R;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {

	
	private Context mContext;
	private Activity mActivity;
	private List<TestEntity>mList;
	
	/**
	 * No list is created here, so setList must run before getCount or getView is called.
	 */
	public ListAdapter(Activity activity){
		mContext = activity.getApplicationContext();
		mActivity = activity;
	}
	
	@Override
	public int getCount() {
        //有多少行
		return mList.size();
	}

	@Override
	public TestEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Keeps the caller's list object itself, so InsertData and AddMoreData modify that object.
	 */
	public void setList(List<TestEntity> list){
		  mList= list;
	      notifyDataSetChanged();
	}
	
	public void InsertData(List<TestEntity> list){
		   mList.addAll(0, list);
		   notifyDataSetChanged();
	}
	
	public void AddMoreData(List<TestEntity> list){
		  mList.addAll(list);
		  notifyDataSetChanged();
	}
	
	public List<TestEntity> GetData(){
		  return mList;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * viewholder
		 */
		ViewHolder viewHolder = new ViewHolder();
	    View view = View.inflate(mContext, R.layout.item_layout, null);
	    //获取视图
	    viewHolder.name = (TextView) view.findViewById(R.id.name);
	    viewHolder.lin = (LinearLayout) view.findViewById(R.id.child_layout);
	    viewHolder.listview = (MyListView) view.findViewById(R.id.child_listview);
	    
	    TestEntity et = getItem(position);
	    
	    // A null entry leaves the new row with its layout defaults.
	    if(et!=null){
	    	viewHolder.name.setText(et.getName());
	    	  		
			// Only the exact string "1" expands. A null flag or any other value hides the child
			// layout, and calling equals on the literal avoids a null dereference.
			if("1".equals(et.getIsExpand())){		
				ChildListAdapter adapter = new ChildListAdapter(mActivity);
				
				List<String> list = new ArrayList<String>();
				// fromHtml parses the markup into styled text, and string concatenation keeps only
				// its characters, so "<b>Fee</b>" becomes "Fee".
				Spanned childstr = Html.fromHtml(et.getContent());
				list.add(childstr+"");
				
				adapter.setList(list);
				
				viewHolder.listview.setAdapter(adapter);
				// Unfocusable so the nested list does not take focus away from the outer row.
				viewHolder.listview.setFocusable(false);	  			
				viewHolder.lin.setVisibility(View.VISIBLE);
			}else{
				viewHolder.lin.setVisibility(View.GONE);
				
			}
	    }	 
	    
		return view;
	}
	
	
	class ViewHolder{	    
		TextView name;
		LinearLayout lin;
		MyListView listview;
		
	}

}
