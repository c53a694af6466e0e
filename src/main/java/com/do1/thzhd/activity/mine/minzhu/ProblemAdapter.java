/*
 * Binds one survey row per RadioCheck to the item_jiguan layout, where a question shows four
 * options as radio buttons and a free-text reason field. Each position has a parallel map in mData
 * holding ItemID, VoteResult and VoteDesc. getView reads those maps to restore the text,
 * background and choice, and the radio and text listeners write user input back into them. The
 * hosting context must be a MinzhuServeryActivity: getView reads its cur_index to decide focus,
 * each choice calls its getCheckNum, and the result label calls its FindResult. needReason is
 * shared by all rows and gates the short-reason toast in MyTextWatcher.
 */
package com.do1.thzhd.activity.mine.minzhu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.do1.component.util.ToastUtil;

import com.androidquery.AQuery;
import com.do1.thzhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemAdapter extends BaseAdapter{
	private ArrayList<RadioCheck> list;
	private Context context;
	private LayoutInflater inflater;
	private int index = -1;
	public Map<String,String> editorValue = new HashMap<String, String>();
	/**
	 * One map per row, indexed like list. getList hands out this same list, so the caller reads
	 * the answers that the listeners store in it.
	 */
	private List<Map<String,Object>> mData;
	private int needReason=0;
	private String colorph ;

	/**
	 * mData needs at least as many entries as list, because getView and the listeners index both
	 * by the same position.
	 */
	public ProblemAdapter(Context mContext,ArrayList<RadioCheck> list,List<Map<String,Object>> mData) {
		this.inflater = LayoutInflater.from(mContext);
		this.mData = mData;
		this.list = list;
		this.context = mContext;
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
	
	public List<Map<String,Object>> getList(){
		return mData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final RadioCheck radioCheck = list.get(position);
		final AQuery aq = new AQuery(convertView); 
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_jiguan, null);
			holder = new ViewHolder();
			holder.VoteDesc = (EditText) convertView.findViewById(R.id.VoteDesc);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.option_a = (TextView) convertView.findViewById(R.id.option_a);
			holder.option_b = (TextView) convertView.findViewById(R.id.option_b);
			holder.option_c = (TextView) convertView.findViewById(R.id.option_c);
			holder.option_d = (TextView) convertView.findViewById(R.id.option_d);
			holder.result_a = (RadioButton) convertView.findViewById(R.id.result_a);
			holder.result_b = (RadioButton) convertView.findViewById(R.id.result_b);
			holder.result_c = (RadioButton) convertView.findViewById(R.id.result_c);
			holder.result_d = (RadioButton) convertView.findViewById(R.id.result_d);
			holder.radioGroup = (FlowRadioGroup) convertView.findViewById(R.id.radioGroup);
			holder.txtresult = (TextView) convertView.findViewById(R.id.txtresult);
			holder.VoteDesc.setTag(position);
			holder.VoteDesc.addTextChangedListener(new MyTextWatcher(holder));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			//改变item对应的tag,方便获取相对应的edittext
			holder.VoteDesc.setTag(position);
		}
 
		//设置答案的用户选择
		holder.content.setText(radioCheck.getContent());
		// getOptions must hold at least four entries; indices 0 to 3 fill options a to d.
		holder.option_a.setText(radioCheck.getOptions().get(0));
		holder.option_b.setText(radioCheck.getOptions().get(1));
		holder.option_c.setText(radioCheck.getOptions().get(2));
		holder.option_d.setText(radioCheck.getOptions().get(3));

		//记录获得焦点的Item的Position
		holder.VoteDesc.setOnTouchListener(new View.OnTouchListener() {    
	        @Override   
	        public boolean onTouch(View v, MotionEvent event) {   
	                // Returning false lets the EditText still handle the touch itself; index only
	                // records the row where the finger was last lifted.
	                if(event.getAction()==MotionEvent.ACTION_UP){    
	                    index = position;   
	                }   
	                return false;   
	        }   
		});    
		
		//设置点击获得焦点
		Object voteDesc = mData.get(position).get("VoteDesc");
		// Setting the text runs MyTextWatcher.afterTextChanged, which stores it into the map at
		// the EditText's tag. That tag was already set to this position, so the write lands on
		// this row and leaves its stored value unchanged rather than copying it into the row the
		// view showed before.
		if (voteDesc == null || "".equals(voteDesc)) {
			holder.VoteDesc.setText("");
		} else {
			holder.VoteDesc.setText(voteDesc.toString());
		}
		holder.VoteDesc.clearFocus();
    	// Only the row whose position equals the activity's cur_index gets focus. Every other
    	// field is unfocused, so focus does not follow a recycled view to a different row.
    	if(((MinzhuServeryActivity) context).cur_index==position){
    		holder.VoteDesc.requestFocus();
    	}else{
    		holder.VoteDesc.clearFocus();
    	}

    	final EditText tmpVoteDesc = holder.VoteDesc;
    	
    	//为了控制listview回收机制，不用selector
		if (mData!=null&&mData.size()>0) {
			// A non-empty VoteResult marks an answered row in light grey, and an empty one shows
			// pale orange. The color is set on every bind, so a reused view never keeps another
			// row's background.
			if(!mData.get(position).get("VoteResult").equals(""))
			{
				convertView.setBackgroundColor(Color.rgb(240, 240, 240));
			}
			else
			{
				convertView.setBackgroundColor(Color.rgb(254,245,228));
			}
		}	
		
		//----为了避免RadioButton错乱加的，勿删
		holder.radioGroup.setTag(position);
		// Detaching the listener first stops the check calls below from firing the previous bind's
		// listener, whose captured position would write into the row this view showed before.
		holder.radioGroup.setOnCheckedChangeListener(null);

		//根据用户的选择情况显示
		if (RadioCheck.answers[0].equals(radioCheck.getAnswer())) {
			holder.radioGroup.check(holder.result_a.getId());
		} else if (RadioCheck.answers[1].equals(radioCheck.getAnswer())) {
			holder.radioGroup.check(holder.result_b.getId());
		} else if (RadioCheck.answers[2].equals(radioCheck.getAnswer())) {
			holder.radioGroup.check(holder.result_c.getId());
		} else if (RadioCheck.answers[3].equals(radioCheck.getAnswer())) {
			holder.radioGroup.check(holder.result_d.getId());
		} else {

			if (mData!=null&&mData.size()>0) {
				String voteResult = mData.get(position).get("VoteResult").toString();
				// VoteResult codes are not in option order: a is "0", b is "2", c is "1" and d is
				// "3", matching what onCheckedChanged stores. For example, choosing c stores "1",
				// so a row holding "1" restores c.
				if(voteResult.equals("0"))
				{
					holder.result_a.setChecked(true);
				}
				else if(voteResult.equals("2"))
				{
					holder.result_b.setChecked(true);
				}
				else if(voteResult.equals("1"))
				{
					holder.result_c.setChecked(true);
				}
				else if(voteResult.equals("3"))
				{
					holder.result_d.setChecked(true);
				}
				else
				{
					holder.radioGroup.clearCheck();
					if(holder.result_d.isChecked())
					{
						holder.VoteDesc.setHint("请填写不满意原因,不少于10个字!");
						holder.VoteDesc.setHintTextColor(Color.RED);
					}
					else
					{
						holder.VoteDesc.setHint("请输入你对该机关的意见!");
						holder.VoteDesc.setHintTextColor(Color.rgb(204, 204, 204));
					}
				}
			}
		}

		//添加点击事件
		final View tmpconvertView = convertView;
		final RadioGroup radioGroup = holder.radioGroup;
		holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The row comes from the group's tag, which this bind set to the same position the
				// closure captured, so the list and mData entries stay paired.
				RadioCheck radioCheck = list.get((Integer) group.getTag());
				Activity activity = (Activity)context;
				if (group == radioGroup) {
					switch (checkedId) {
					case R.id.result_a:
						// Each case records the answer in the RadioCheck and in the row map,
						// empties the stored reason, resets the hint and background, then asks the
						// activity to recount through getCheckNum. For example, choosing d stores
						// VoteResult "3" and shows a red hint asking for at least 10 characters.
						radioCheck.setAnswer(RadioCheck.answers[0]);	
						mData.get(position).put("ItemID",radioCheck.getItemID());
						mData.get(position).put("VoteResult","0");
						mData.get(position).put("VoteDesc","");
				    	tmpVoteDesc.setHint("请输入你对该机关的意见!");
				    	tmpVoteDesc.setHintTextColor(Color.rgb(204, 204, 204));
						tmpconvertView.setBackgroundColor(Color.rgb(240, 240, 240));
						needReason = 0;
						((MinzhuServeryActivity)activity).getCheckNum();
						break;
					case R.id.result_b:
						radioCheck.setAnswer(RadioCheck.answers[1]);
						mData.get(position).put("ItemID",radioCheck.getItemID());
						mData.get(position).put("VoteResult","2");
						mData.get(position).put("VoteDesc","");
				    	tmpVoteDesc.setHint("请输入你对该机关的意见!");
				    	tmpVoteDesc.setHintTextColor(Color.rgb(204, 204, 204));
						tmpconvertView.setBackgroundColor(Color.rgb(240, 240, 240));
						needReason = 0;
						((MinzhuServeryActivity)activity).getCheckNum();
						break;
					case R.id.result_c:
						radioCheck.setAnswer(RadioCheck.answers[2]);
						mData.get(position).put("ItemID",radioCheck.getItemID());
						mData.get(position).put("VoteResult","1");
						mData.get(position).put("VoteDesc","");
				    	tmpVoteDesc.setHint("请输入你对该机关的意见!");
				    	tmpVoteDesc.setHintTextColor(Color.rgb(204, 204, 204));
						tmpconvertView.setBackgroundColor(Color.rgb(240, 240, 240));
						needReason = 0;
						((MinzhuServeryActivity)activity).getCheckNum();
						break;
					case R.id.result_d:
						radioCheck.setAnswer(RadioCheck.answers[3]);
						mData.get(position).put("ItemID",radioCheck.getItemID());
						mData.get(position).put("VoteResult","3");
						mData.get(position).put("VoteDesc","");
						tmpVoteDesc.setHint("请填写不满意原因,不少于10个字!");
				    	tmpVoteDesc.setHintTextColor(Color.RED);
						tmpconvertView.setBackgroundColor(Color.rgb(240, 240, 240));
						// needReason is shared by all rows and reflects only the most recent choice: 1
						// after d, 0 after a, b or c.
						needReason = 1;
						((MinzhuServeryActivity)activity).getCheckNum();
						break;
	
					default:
						break;
					}
				}
			}
		});
		
		holder.txtresult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every row carries its body's ItemID from the list reply, chosen or not.
				((MinzhuServeryActivity) context).FindResult(mData.get(position).get("ItemID").toString());
			}
		});
		
		return convertView;
	}

	class ViewHolder {		
		public EditText VoteDesc;
		TextView content;
		TextView option_a;
		TextView option_b;
		TextView option_c;
		TextView option_d;
		RadioButton result_a;
		RadioButton result_b;
		RadioButton result_c;
		RadioButton result_d;
		FlowRadioGroup radioGroup;
		TextView txtresult;
	}

	/**
	 * One watcher exists per inflated view and holds that view's holder. It reads the row position
	 * from the EditText tag on each change instead of keeping it, because the view is reused for
	 * other positions.
	 */
	class MyTextWatcher implements TextWatcher{

		private ViewHolder mHolder;
		public MyTextWatcher(ViewHolder holder){
			mHolder = holder;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A toast appears only for non-empty text under 10 characters while the last chosen
			// option was d (needReason != 0) and the field has lost focus.
			if(s.length()<10 && s!=null && !s.equals("") && needReason!=0 && !mHolder.VoteDesc.hasFocus())
			{
				// Text set by getView also passes through this check. Binding a short stored
				// reason while needReason is 1 and the field is unfocused therefore shows the
				// toast as well.
				ToastUtil.showShortMsg(context, "请填写不满意原因,不少于10个字!");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s != null){
				// The EditText tag holds the current position, so text goes to the row the view
				// shows now. Emptied text is written back too.
				int position = (Integer) mHolder.VoteDesc.getTag();
				mData.get(position).put("VoteDesc", s.toString());
			}
		}
	}
}
