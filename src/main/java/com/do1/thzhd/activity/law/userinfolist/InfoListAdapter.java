/*
 * Feeds the consultation list. Each InfoModel becomes a row showing the question text and the
 * lawyer it was sent to. A row whose isExpand is "1" also gets a nested InfoChildListAdapter
 * holding one packed entry with the reply thread. UserInfoListActivity owns the models, flips
 * isExpand on an item click and then calls notifyDataSetChanged, so getView rebuilds the rows with
 * the nested list shown or hidden.
 */
package com.do1.thzhd.activity.law.userinfolist;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.do1.thzhd.R;

import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter{

	/**
	 * 上下文
	 */
	private Context mContext;
	private Activity mActivity;
	
	/**
	 * 列表
	 */
	private List<InfoModel> mList;

	public InfoListAdapter(Activity activity){
		mContext = activity.getApplicationContext();
		mActivity = activity;
	}
	/**
	 * 获取行数
	 * @return
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 通过索引获取行信息
	 */
	@Override
	public InfoModel getItem(int position) {
		return mList.get(position);
	}
	/**
	 * 获取消息id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 设置列表
	 * @param list
	 */
	public void setList(List<InfoModel> list){
		// Keeps the caller's list by reference, so UserInfoListActivity's listArr and this adapter
		// share one list.
		mList = list;
		notifyDataSetChanged();
	}
	
	public void InsertData(List<InfoModel> list){
		mList.addAll(0, list);
		notifyDataSetChanged();
	}

	public void AddMoreData(List<InfoModel> list){
		mList.addAll(list);
		notifyDataSetChanged();
	}
	public List<InfoModel> GetData(){
		return mList;
	}
	/**
	 * 返回行对应的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
			// Each call inflates a new row, so a new nested adapter is created every time an
			// expanded row is drawn.
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_info, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			viewHolder.lawyername = (TextView)convertView.findViewById(R.id.lawyername);
			viewHolder.lin = (LinearLayout)convertView.findViewById(R.id.info_child_layout);
			viewHolder.listview = (InfoListView)convertView.findViewById(R.id.info_child_listview);

		InfoModel entity = this.getItem(position);
		if(entity!=null){
			viewHolder.name.setText(entity.getName());
			// A lawyer name that arrived missing reads "null" here, because UserInfoListActivity
			// appends "" to each field.
			viewHolder.lawyername.setText("提给"+entity.getLawyerName()+"律师");
			if("1".equals(entity.getIsExpand())){
				InfoChildListAdapter adapter = new InfoChildListAdapter(mActivity);
				List<String> childList = new ArrayList<String>();
				Spanned text = Html.fromHtml(entity.getContent());
				// Builds "content@@lawyerID@@consultationID@@replyJSON", which
				// InfoChildListAdapter splits by position. Html.fromHtml removes the markup, and
				// toString keeps only the plain text, its own "@" made full-width so that it cannot
				// add a separator.
				childList.add(text.toString().replace("@", "＠")+"@@"+entity.getLawyerID()+"@@"+entity.getConsultationID()+"@@"+entity.getreplyList());
				Log.e("", "获取到回复内容:" + entity.getreplyList());
				// The nested list gets exactly one entry, so each expanded consultation shows one
				// child row.
				adapter.setList(childList);
				viewHolder.listview.setAdapter(adapter);
				// Stops the nested list from taking focus inside the row, which could otherwise
				// block the outer item click that toggles expansion.
				viewHolder.listview.setFocusable(false);
				viewHolder.lin.setVisibility(View.VISIBLE);
			}else{
				// After every reload the activity resets isExpand to "0", so every row is
				// collapsed here until it is tapped.
				viewHolder.lin.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 列表项-列表主体布局
	 */ 
	class ViewHolder{
		TextView name;	
		TextView lawyername;
		
		LinearLayout lin;
		InfoListView listview;
	}

}
