/*
 * Shows one lawyer's profile. onCreate reads the lawyer id, picture id and two counts from the
 * intent, requests the lawyer's details and wires three buttons. onExecuteSuccess then fills the
 * name, firm, scores, contact text, photo and three rating bars from the reply and stores the
 * mobile number. The buttons open the score list or the consultation form for this lawyer, or
 * confirm and place a call to the stored number.
 */
package com.do1.thzhd.activity.law;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.ImageViewTool;

import java.util.HashMap;
import java.util.Map;

public class LawerDetailActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener {
	Context context;
	String LawyerID;
	String PicturID;
	private Activity activity;
	private RatingBar mIndicatorRatingBar;
	private RatingBar mSmallRatingBar;
	private TextView mRatingText;
	private RatingBar bar1, bar2, bar3;
	String lawertel;
	ImageView img;
	TextView seedetail;
	String zixunCount, dianzanCount;
	LinearLayout lay8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawerdetail);
		context = this;
		activity = this;
		seedetail = (TextView) findViewById(R.id.seedetail);
		lay8 = (LinearLayout) findViewById(R.id.lay8);
		img = (ImageView) findViewById(R.id.photohead);
		// Each extra is null if the caller did not put it; MyChangeListActivity passes only
		// LawyerID and PicturID, so the two counts stay null there.
		LawyerID = this.getIntent().getStringExtra("LawyerID");
		PicturID = this.getIntent().getStringExtra("PicturID");
		zixunCount = this.getIntent().getStringExtra("zixunCount");
		dianzanCount = this.getIntent().getStringExtra("dianzanCount");
		// 设置头部按钮

		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "律师简介", 0, "", null, this);
		// 访问网络
		Map<String, String> map = new HashMap<String, String>();
		map.put("LawyerID", LawyerID);
		String url = SERVER_URL + getString(R.string.getlawyerdetail);
		// The reply comes back in onExecuteSuccess; request id 1 is passed but not checked there.
		doRequest(1, url, map);

		bar1 = (RatingBar) findViewById(R.id.bar1);
		bar2 = (RatingBar) findViewById(R.id.bar2);
		bar3 = (RatingBar) findViewById(R.id.bar3);

		int[] condition = new int[] { R.id.btnchange, R.id.seedetail,
				R.id.btnphone };
		ListenerHelper.bindOnCLickListener(this, this, condition);

		// A saved lawer value of "1" hides lay8; any other value, including the empty default,
		// leaves it shown.
		String lawer = Constants.sharedProxy.getString("lawer", "").toString();
		if (lawer.equals("1")) {
			lay8.setVisibility(View.GONE);
		}

	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		Map<String, Object> dataMap = resultObject.getDataMap();

		// Prefixing "" turns a missing key into the text "null" rather than throwing.
		ViewUtil.setText(activity, R.id.LawyerName, "" + dataMap.get("LawyerName"));
		ViewUtil.setText(activity, R.id.LawFirmName, "" + dataMap.get("LawFirmName"));
		ViewUtil.setText(activity, R.id.RegistrationNum, "" + dataMap.get("RegistrationNum"));
		ViewUtil.setText(activity, R.id.ScoreLove, "" + dataMap.get("ScoreLove") + " 分");

		String talentsLabel = "<font color='#333333'>擅长领域  :</font>";
		String Talents = talentsLabel + dataMap.get("Talents");
		String profilesLabel = "<font color='#333333'>个人简介  :</font>";
		String Profiles = profilesLabel + dataMap.get("Profiles");
		// Html.fromHtml parses the label's font tag; adding "" converts the result to a plain
		// String, so the view receives text only.
		ViewUtil.setText(activity, R.id.Talents, "" + Html.fromHtml(Talents));
		ViewUtil.setText(activity, R.id.Profiles, "" + Html.fromHtml(Profiles));// 擅长领域...个人简历

		String text1 = "温馨提示:律师因办案 、开庭等无法接听电话,可拨打律师事务所咨询电话！\n律所电话: "
				+ dataMap.get("Phone");
		ViewUtil.setText(activity, R.id.txt1, text1);
		String text2 = "服务时间:  " + dataMap.get("WorkTime");
		ViewUtil.setText(activity, R.id.txt2, text2);
		// lawertel is set only here, so the call dialog has no number until this reply arrives.
		lawertel = "" + dataMap.get("MobileNo");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// 赋值
		ViewUtil.setText(activity, R.id.zixun, zixunCount);
		ViewUtil.setText(activity, R.id.dianzan, dianzanCount);

		// Screens up to 540 pixels wide load the photo through getAsyncImageBg and wider ones
		// through getAsyncImageNormal; for example, 480 takes the first and 720 the second. Both
		// get the same default drawable.
		int baseWidth = 540;
		if (screenWidth <= baseWidth) {

			ImageViewTool.getAsyncImageBg(PicturID, img,
					R.drawable.defalutphoto);
		} else {
			ImageViewTool.getAsyncImageNormal(PicturID, img,
					R.drawable.defalutphoto);
		}

		// A missing key fails on toString and non-numeric text fails parsing; either is logged and
		// leaves that bar and the ones after it unchanged. The int cast drops the fraction, so
		// "4.7" shows four stars.
		try {

			double v1 = Double.parseDouble(dataMap.get("ScoreReplyspeed").toString());
			bar1.setRating((int) v1);
			double v2 = Double.parseDouble(dataMap.get("ScoreBusinessLevel").toString());
			bar2.setRating((int) v2);
			double v3 = Double.parseDouble(dataMap.get("WorkingAttitude").toString());
			bar3.setRating((int) v3);
		} catch (Exception e) {
			Log.e(e + "");
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {

		// Only logs the new rating against the bar's star count; nothing else reacts.
		int count = ratingBar.getNumStars();// 一共有多少个星星

		Log.e(" 受欢迎度" + rating + "/" + count);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.seedetail:
			Intent intent = new Intent(this, MyScoreListActivity.class);
			// Both this and the btnchange case pass the name as shown on screen, so they carry the
			// loaded name only after the reply has filled it.
			intent.putExtra("username", ViewUtil.getText(activity, R.id.LawyerName));
			intent.putExtra("lawerID", LawyerID);
			startActivity(intent);

			break;
		case R.id.btnchange:
			Intent intent1 = new Intent(this, OnlineChange.class);
			intent1.putExtra("lawyername", ViewUtil.getText(activity, R.id.LawyerName));
			intent1.putExtra("lawerID", LawyerID);
			startActivity(intent1);

			break;
		case R.id.btnphone:
			// The title shows the stored number, and Yes places the call at once through
			// ACTION_CALL; No just dismisses.
			Dialog dialog = new AlertDialog.Builder(LawerDetailActivity.this)
					.setTitle("律师的电话为: " + lawertel)
					.setMessage("是否需要拨打律师电话?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String telNum = lawertel;
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + telNum));
									startActivity(intent);
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
								}
							}).create();
			dialog.show();

			break;
		}

	}
}
