/*
 * Renders the expanded detail of one consultation as a list row. Each entry is one string packed
 * by InfoListAdapter, which getView splits on "@@" into content, lawyer ID, consultation ID and
 * reply JSON. The reply JSON is parsed with Gson into InfoModel objects and shown as one text
 * block of replies and follow-ups. The row's buttons either call back into the hosting
 * UserInfoListActivity (follow-up and like requests) or open LawCommentActivity for a rating. The
 * Activity given to the constructor must therefore be a UserInfoListActivity, or the casts in
 * those clicks throw.
 */
package com.do1.thzhd.activity.law.userinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户信息列表子列表adapter
 */
public class InfoChildListAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * Kept beside the application context because starting an activity and the casts in the click
	 * handlers need the Activity itself, while inflation uses the application context.
	 */
	private Activity mActivity;
	/**
	 * 列表
	 */
	private List<String> mList;

	public InfoChildListAdapter(Activity activity){
		mContext = activity.getApplicationContext();
		mActivity = activity;
	}
	/**
	 * 获取行数
	 * @return
	 */
	@Override
	public int getCount() {
		// Requires setList to have run first, since mList has no list until then.
		return mList.size();
	}

	/**
	 * 通过索引获取行信息
	 */
	@Override
	public String getItem(int position) {
		return mList.get(position);
	}
	/**
	 * 获取消息id
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID, so IDs shift when InsertData prepends items.
		return position;
	}
	/**
	 * 设置列表
	 * @param list
	 */
	public void setList(List<String> list){
		// Stores the caller's list by reference, so InsertData and AddMoreData later change that
		// same list object.
		mList = list;
		notifyDataSetChanged();
	}
	
	public void InsertData(List<String> list){
		// Prepends: the new items take positions 0 to n-1, and existing items shift down by n.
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
	/**
	 * 返回行对应的view
	 * 行数据格式: 内容@@律师ID@@咨询ID@@回复列表JSON
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		
		// A new row is inflated on every call and convertView is not reused, so the holder and
		// listeners below always belong to the view being returned.
		viewHolder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.info_child_item_layout, null);
		viewHolder.name = (TextView)convertView.findViewById(R.id.name);
		viewHolder.btnask = (TextView)convertView.findViewById(R.id.btnask);
		viewHolder.btndianping = (TextView)convertView.findViewById(R.id.btndianping);
		viewHolder.btndianzan = (TextView)convertView.findViewById(R.id.btndianzan);
		viewHolder.txtask = (EditText)convertView.findViewById(R.id.txtask);

		viewHolder.btnask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty follow-up text only raises a toast and sends nothing.
				String RContent = viewHolder.txtask.getText().toString();
				viewHolder.txtask.setVisibility(View.VISIBLE);
				if(RContent.equals("")){
					ToastUtil.showShortMsg(mContext, "请输入追问内容");
					return;
				}
				else{
					UserInfoListActivity act = ((UserInfoListActivity)mActivity);
					// Field 2 of the packed row is the consultation ID. zhuiwen posts it with
					// ReplyByType "2", which this adapter later shows with the follow-up prefix.
					act.zhuiwen(InfoChildListAdapter.this.getItem(position).split("@@")[2] ,RContent);
				}
			}
		});
		viewHolder.btndianping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity,LawCommentActivity.class);
				// Field 1 is the lawyer ID, which LawCommentActivity reads from the "LawyerID"
				// extra both to load the lawyer and to submit the rating.
				intent.putExtra("LawyerID", InfoChildListAdapter.this.getItem(position).split("@@")[1]);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}
		});
		viewHolder.btndianzan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserInfoListActivity act = ((UserInfoListActivity)mActivity);
				// Passes the lawyer ID (field 1) and the consultation ID (field 2) to dianzan.
				act.dianzan(InfoChildListAdapter.this.getItem(position).split("@@")[1],InfoChildListAdapter.this.getItem(position).split("@@")[2]);
			}
		});

		// With an empty or missing reply list ("[]" or "null"), the follow-up, comment and like controls are hidden. They
		// appear only once a reply exists.
		if(this.getItem(position).split("@@", 4)[3]==null||this.getItem(position).split("@@", 4)[3].toString().equals("[]")||this.getItem(position).split("@@", 4)[3].equals("null")) {
			viewHolder.txtask.setVisibility(View.GONE);
			viewHolder.btnask.setVisibility(View.GONE);
			viewHolder.btndianping.setVisibility(View.GONE);
			viewHolder.btndianzan.setVisibility(View.GONE);
		}
		String temp = "";
		Type listType = new TypeToken<LinkedList<InfoModel>>() {}.getType();
		Gson gson = new Gson();
		// The limit of 4 keeps any "@@" inside the reply JSON in field 3 instead of cutting it
		// there. Gson returns null for the text "null", and the loop below replaces that with an
		// empty list.
		LinkedList<InfoModel> replies = gson.fromJson(this.getItem(position).split("@@", 4)[3], listType);
		for(InfoModel reply:replies == null ? new LinkedList<InfoModel>() : replies){
			Log.i("username","name--------->"+reply.getReplyByType());
			// Type "1" entries get the reply prefix and type "2" entries the follow-up prefix, and
			// other types are dropped. Example:
			// [{ReplyByType:"1",Content:"A"},{ReplyByType:"2",Content:"B"}] gives "回复: A\n追问:
			// B\n".
			if("1".equals(reply.getReplyByType())) {
				temp += "回复: " + reply.getContent() + "\n";
			}
			if("2".equals(reply.getReplyByType())) {
				temp += "追问: " + reply.getContent() + "\n";
			}
		}
		viewHolder.name.setText(temp);
		viewHolder.name.setTextColor(convertView.getResources().getColor(
				R.color.lawitem));
		return convertView;
	}
	
	/**
	 * 列表项-列表主体布局
	 */ 
	class ViewHolder{
		TextView name;
		TextView btnask;
		TextView btndianping;
		TextView btndianzan;
		EditText txtask;
	}

}
