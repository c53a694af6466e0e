/*
 * Shows one lawyer's profile and submits the user's rating of that lawyer. onCreate reads the
 * lawyer ID from the launching intent and sends request 1 for the profile. Changes to the rating
 * bars and taps on the three level blocks update the fields holding the current scores and level.
 * The submit button sends those values as request 2. onExecuteSuccess tells the replies apart by
 * request ID: 1 fills in the name, firm, registration number and photo, and 2 turns a few known
 * result codes into toasts.
 */
package com.do1.thzhd.activity.law.userinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

public class LawCommentActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener{

    Context context;
	private TextView mRatingText;
	private RatingBar mSmallRatingBar;
	private RatingBar mIndicatorRatingBar;
	/**
	 * 活动
	 */
	private Activity activity;

	private String LawyerID;
	private RatingBar bar1,bar2,bar3;
	/**
	 * 点评分数及等级
	 */
	private int ScoreReplyspeed = 5,ScoreBusinessLevel = 5,WorkingAttitude = 5,Level = 1;
	RelativeLayout lay5_1,lay5_2,lay5_3 ;
	ImageView img;
	String PicturID;
	String ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.commentactivity);		
		context =this;
		activity = this;
		
		img = ((ImageView)this.findViewById(R.id.photohead));
		
		// Set by the rate button in InfoChildListAdapter. It is used both for the profile request
		// and for the rating submission.
		LawyerID = getIntent().getStringExtra("LawyerID");
		//设置头部
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "律师简介", 0, "", null, this);

		//点评等级设置
		lay5_1 = (RelativeLayout)findViewById(R.id.lay5_1);
		lay5_2 = (RelativeLayout)findViewById(R.id.lay5_2);
		lay5_3 = (RelativeLayout)findViewById(R.id.lay5_3);

		bar1 = (RatingBar)findViewById(R.id.bar1);
		bar2 = (RatingBar)findViewById(R.id.bar2);
		bar3 = (RatingBar)findViewById(R.id.bar3);

		//评分监听
		RatingBar ratingBar1 =(RatingBar) findViewById(R.id.bar1);
		ratingBar1.setOnRatingBarChangeListener(this);
		RatingBar ratingBar2 =(RatingBar) findViewById(R.id.bar2);
		ratingBar2.setOnRatingBarChangeListener(this);
		RatingBar ratingBar3 =(RatingBar) findViewById(R.id.bar3);
		ratingBar3.setOnRatingBarChangeListener(this);

		//注册监听
		ListenerHelper.bindOnCLickListener(this, this, R.id.btndianping,R.id.lay5_1,R.id.lay5_2,R.id.lay5_3);

		//读取律师信息请求
		Map<String, String> map = new HashMap<String, String>();
		map.put("LawyerID", LawyerID);
		String url	= SERVER_URL + getString(R.string.getlawyerdetail);	
		doRequest(1, url, map);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		Map<String, Object> map = resultObject.getDataMap();
		//查询律师信息
		if(requestId == 1){
			// Each value is joined onto "", so a missing key shows the text "null" instead of
			// failing.
			ViewUtil.setText(activity, R.id.LawyerName, "" + map.get("LawyerName"));
			ViewUtil.setText(activity, R.id.LawFirmName, "" + map.get("LawFirmName"));
			ViewUtil.setText(activity, R.id.RegistrationNum, "" + map.get("RegistrationNum"));
			// Passes the picture value and the header image view to ImageViewTool.
			ImageViewTool.getAsyncImageBg("" + map.get("PicturID"),img,0);
		}else if (requestId == 2){
			//点评后的返回信息
			String result = "" + resultObject.getDesc();
			// Only these four description codes produce a message; any other description on
			// request 2 shows nothing.
			if(result.equals("Lawyer-noReply")){
				ToastUtil.showShortMsg(context, "律师未回复，不能评价");
			}
			if(result.equals("Self")){
				ToastUtil.showShortMsg(context, "自己不能评价自己！");
			}
			if(result.equals("action-more")){
				ToastUtil.showShortMsg(context, "您的操作过于频繁，请30分钟后重试！");
			}
			if(result.equals("Onlyone-Evaluation")){
				ToastUtil.showShortMsg(context, "针对一个律师只能评价一次");
			}
		}	 
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		ratingBar.getNumStars();
		// Adding 0.5 before truncating rounds to the nearest whole score: 3.5 becomes 4, and 2.4
		// becomes 2.
		if(ratingBar.getId() == R.id.bar1) {
			Log.e("回复速度:" + (int)(rating+0.5));
			ScoreReplyspeed = (int)(rating+0.5);
		}
		if(ratingBar.getId() == R.id.bar2) {
			Log.e("业务水平:" + (int)(rating+0.5));
			ScoreBusinessLevel = (int)(rating+0.5);
		}
		if(ratingBar.getId() == R.id.bar3) {
			Log.e("服务态度:" + (int)(rating+0.5));
			WorkingAttitude = (int)(rating+0.5);
		}
	}

	/**
	 * 控件事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		Resources res =getResources();
		Drawable drawable;
		switch (id) {
		// The three blocks act as a single choice: the tapped block gets the highlighted
		// background and the other two are set back to the plain one.
		case R.id.lay5_1:
			Level = 1;
			drawable = res.getDrawable(R.drawable.dpbtn_on);
			lay5_1.setBackgroundDrawable(drawable);
			lay5_2.setBackgroundResource(R.drawable.dpbtn);
			lay5_3.setBackgroundResource(R.drawable.dpbtn);
			break;
		case R.id.lay5_2:
			Level = 2;
			drawable = res.getDrawable(R.drawable.dpbtn_on);
			lay5_2.setBackgroundDrawable(drawable);
			lay5_1.setBackgroundResource(R.drawable.dpbtn);
			lay5_3.setBackgroundResource(R.drawable.dpbtn);
			break;
		case R.id.lay5_3:
			Level = 3;
			drawable = res.getDrawable(R.drawable.dpbtn_on);
			lay5_3.setBackgroundDrawable(drawable);
			lay5_1.setBackgroundResource(R.drawable.dpbtn);
			lay5_2.setBackgroundResource(R.drawable.dpbtn);
			break;
			case R.id.btndianping:{
				EditText edit = (EditText)findViewById(R.id.edit_content);
				// The text is trimmed, so text made only of whitespace counts as empty and only
				// shows a toast.
				String content = edit.getText().toString().trim();
				if(content.equals("")){
					ToastUtil.showShortMsg(context, "请输入点评内容");
				}
				else{

					//点评请求
					Map<String, String> map = new HashMap<String, String>();
					map.put("LawyerID", LawyerID);
					// Type "1" marks a rating. UserInfoListActivity.dianzan uses the same endpoint
					// with Type "2".
					map.put("Type", "1");
					map.put("Content", content);
					// The author of the rating is the logged-in user held in constants.
					map.put("CreateBy", constants.userInfo.getUserId());
					map.put("ScoreReplyspeed", ScoreReplyspeed + "");
					map.put("ScoreBusinessLevel", ScoreBusinessLevel + "");
					map.put("WorkingAttitude", WorkingAttitude + "");
					map.put("Level", Level + "");
					String url	= SERVER_URL + getString(R.string.commentLawyer);	
					// The reply comes back to onExecuteSuccess with request ID 2.
					doRequest(2, url, map);
				}			
				break;
			}
		default:
			break;
		}
	}
}
