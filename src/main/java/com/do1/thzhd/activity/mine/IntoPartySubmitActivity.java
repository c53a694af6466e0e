/*
 * Collects a membership application from a form and posts it to the server, then moves on to the
 * personal info screen when the server accepts it. onCreate fills the name, ID card and mobile
 * fields from constants.userInfo, shows the partytype extra, and loads seven DictType entries into
 * the spinner, whose selected label is kept in edu. Gender comes from two buttons, and the
 * birthday comes from a path through a Handler message, showDialog, onCreateDialog and the date
 * listener. On submit, required fields are checked, a parameter map is built and doRequest runs
 * with id 2, whose result reaches onExecuteSuccess or onExecuteFail.
 */
package com.do1.thzhd.activity.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntoPartySubmitActivity extends BaseActivity {

	Toast toast = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Same label as the first spinner entry, so edu has a value until the spinner reports a
	 * selection.
	 */
	private String edu = "小学及以下";
	/**
	 * onClick sets "1" for the boy button and "2" for the girl button, and the value is sent as
	 * Gender.
	 */
	private String sex = "1";
	private TextView tvBirthday = null;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private int minYear = 1970;
	/**
	 * mMonth is zero-based like Calendar.MONTH. These start at today's date and seed the date
	 * picker.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	private int fontSize = 13;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView secondWheel;
	
	private Context context;
	private Activity activity;
	private Spinner mySpinner;
	
	public static String[] yearContent = null;
	public static String[] monthContent = null;
	public static String[] dayContent = null;
	public static String[] hourContent = null;
	public static String[] minuteContent = null;
	public static String[] secondContent = null;
	/**
	 * branchID and partytype come from intent extras and are null if the caller left them out.
	 * partytype is also used in the success message.
	 */
	String branchID;
	String partytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intopartysubmitactivity);
		context = this;
		activity = this;
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", getResources().getString(R.string.intoparty), 0, "", null, this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.btnsubmit,R.id.Birthday,R.id.boy,R.id.girl);
		partytype = getIntent().getStringExtra("partytype");
		branchID = getIntent().getStringExtra("branchID");
		ViewUtil.setText(activity, R.id.tvparty,partytype);
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		tvBirthday = (TextView) findViewById(R.id.Birthday);
		mySpinner = (Spinner)findViewById(R.id.mySpinner);
		// Each DictType pairs a number with a label, and ArrayAdapter shows each item's toString
		// in the spinner.
		List<DictType> DictTypes = new ArrayList<DictType>();
		DictTypes.add(new DictType(1, "小学及以下"));
		DictTypes.add(new DictType(2, "初中"));
		DictTypes.add(new DictType(3, "高中"));
		DictTypes.add(new DictType(4, "大专"));
		DictTypes.add(new DictType(5, "本科"));
		DictTypes.add(new DictType(6, "研究生"));
		DictTypes.add(new DictType(7, "博士及博士后"));
		ArrayAdapter<DictType> adapter = new ArrayAdapter<DictType>(this, android.R.layout.simple_spinner_item, DictTypes);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Only the label text is kept, and it is what gets sent as Educational.
				edu = ((DictType) mySpinner.getSelectedItem()).getText();
			}
	
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// constants.userInfo must already be filled before this screen opens, or these calls have
		// nothing to read.
		ViewUtil.setText(activity, R.id.UserName, constants.userInfo.getUserName());
		ViewUtil.setText(activity, R.id.IdentityCard, constants.userInfo.getIDcard());
		ViewUtil.setText(activity, R.id.MobileNo, constants.userInfo.getMobile());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.boy:
				sex = "1";
				break;
			case R.id.girl:
				sex = "2";
				break;
			case R.id.Birthday:
				// A new Message has what equal to 0, the same value as SHOW_DATAPICK, so the
				// picker opens even if the check below fails.
				Message msgMessage = new Message();
				if (tvBirthday.equals((TextView) v)) {
					msgMessage.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msgMessage);
				break;
			case R.id.btnsubmit:
				String UserName = ViewUtil.getText(activity, R.id.UserName);
				String IdentityCard = ViewUtil.getText(activity, R.id.IdentityCard);
				String Nation = ViewUtil.getText(activity, R.id.Nation);
				String NativePlace = ViewUtil.getText(activity, R.id.NativePlace);
				String MobileNo = ViewUtil.getText(activity, R.id.MobileNo);
				String Educational = ViewUtil.getText(activity, R.id.Educational);
				String Birthday = ViewUtil.getText(activity, R.id.Birthday);
				String StudyyAndWorkCompany = ViewUtil.getText(activity, R.id.StudyyAndWorkCompany);
				String WorkAddress = ViewUtil.getText(activity, R.id.WorkAddress);
				String Address = ViewUtil.getText(activity, R.id.Address);
				String qq = ViewUtil.getText(activity, R.id.txtqq);
				String content = ViewUtil.getText(activity, R.id.txtcontent);
				// QQ is left out of this check, so it may be sent empty.
				if (UserName.equals("") || IdentityCard.equals("") || Nation.equals("") || NativePlace.equals("")
						|| MobileNo.equals("") || Birthday.equals("") || StudyyAndWorkCompany.equals("")
						|| WorkAddress.equals("") || Address.equals("") || content.equals("")) {
					ToastUtil.showShortMsg(context, "请把申请资料填写完整");
				} else {
					// Educational takes edu from the spinner, not the Educational text read above.
					// LoginID comes from the stored user.
					Map<String, String> map = new HashMap<String, String>();
					map.put("LoginID", constants.userInfo.getUserId());	
					map.put("UserName", UserName);	
					map.put("IdentityCard", IdentityCard);	
					map.put("Gender", sex);	
					map.put("Nation", Nation);	
					map.put("NativePlace", NativePlace);	
					map.put("MobileNo", MobileNo);
					map.put("Educational", edu);	
					map.put("Birthday", Birthday);	
					map.put("StudyyAndWorkCompany", StudyyAndWorkCompany);
					map.put("WorkAddress", WorkAddress);
					map.put("Address", Address);	
					map.put("BranchID", branchID);
					map.put("Content", content);	
					map.put("QQNumber", qq);
					String url = (SERVER_URL + getString(R.string.applyJoinParty));
					// Request id 2 is the id the result callbacks test to recognise this
					// submission.
					doRequest(2, url, map);
				}
				break;
		}
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		// Responses with other ids only reach the base class handling.
		if (requestId == 2) {			
			// The message names partytype as the place the paper application should go.
			String message = "您的入党申请已经提交成功，请根据党组织规定提交纸质入党申请书到" + partytype + "’";
			toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// A text toast has no view of its own (API 30+), so the message gets one here.
			LinearLayout toastView = new LinearLayout(getApplicationContext());
			toastView.setOrientation(LinearLayout.VERTICAL);
			TextView toastText = new TextView(getApplicationContext());
			toastText.setText(message);
			toastView.addView(toastText);
			toast.setView(toastView);
			ImageView toastImage = new ImageView(getApplicationContext());
			toastImage.setImageResource(R.drawable.sqgood);
			// Index 0 places the image above the message text.
			toastView.addView(toastImage, 0);
			toast.show();
			// Starting PersonInfoActivity and then calling finish takes this form off the back
			// stack, so Back does not return to it.
			Intent intent = new Intent();
			intent.setClass(context, PersonInfoActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		super.onExecuteFail(requestId, resultObject);
		// Dismisses only a dialog that exists and is showing, because progressDialog starts as
		// null.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Every failure shows the server's description as a short toast, whatever the request id.
		ToastUtil.showShortMsg(context, resultObject.getDesc());
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs where
	 * showDialog is allowed to run.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DATAPICK:
					// Activity builds the dialog once through onCreateDialog and reuses it on
					// later calls, so it keeps the last date picked.
					showDialog(DATE_DIALOG_ID);
					break;
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the picked date so a rebuilt dialog starts from it and the display can format
			// it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private void updateDateDisplay() {
		// Adds 1 to the zero-based month and pads month and day to two digits. For example, year
		// 1990, mMonth 2 and mDay 5 give "1990-03-05", and that text is what submit sends as
		// Birthday.
		tvBirthday.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// The dialog starts at mYear, mMonth and mDay, which is today on first open.
				return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		// Any id other than DATE_DIALOG_ID gets no dialog.
		return null;
	}
}
