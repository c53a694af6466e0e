/*
 * Lets the user write a question and send it to an expert. If the starting intent carries a
 * non-empty ExpertName, that name is shown, the spinner is hidden, and ExpertsID comes from the
 * intent. Otherwise request 1 loads up to 100 experts into WallUtil's static id and name lists,
 * which back the spinner. Picking an entry sets ExpertsID through WallUtil and sends request 888.
 * Submit checks the content, user id and ExpertsID, then sends request 2. On success it clears the
 * field and opens WcInfoList. The numbers 1, 2 and 888 tell the request results apart in
 * onExecuteSuccess.
 */
package com.do1.thzhd.activity.wc.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.bbs.wall.WallUtil;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WcOnlineChange extends BaseActivity {
	private Context context;
	private Activity activity;
	private ProgressDialog progressDialog = null;
	private Spinner typeSpin;
	private String ExpertsID;
	private String ExpertName;
	private TextView tvname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wconlinechange);
		context = this;
		activity = this;
		aq = new AQuery(this);
		typeSpin = aq.id(R.id.typeSpin).getSpinner();
		tvname = aq.id(R.id.txtExpertName).getTextView();
		typeSpin.setOnItemSelectedListener(new SpinnerSelectedListener());
		ListenerHelper.bindOnCLickListener(this, this, R.id.submit);
		initSpin();
		ExpertName=getIntent().getStringExtra("ExpertName");
		ExpertsID=getIntent().getStringExtra("ExpertsID");
		
		// A null or empty name means no expert was chosen beforehand, so the list must be fetched
		// and the spinner shown.
		if(ExpertName!=null&&!ExpertName.equals("")){
			ViewUtil.setText(activity, R.id.txtExpertName, ExpertName);
			tvname.setVisibility(View.VISIBLE);
			typeSpin.setVisibility(View.GONE);
		}else{
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("page_no", "1");
			params.put("page_count", "100");

			String url = SERVER_URL
					+ getString(R.string.GetPartyWCDoctorList);
			doRequest(1, url, params);
			tvname.setVisibility(View.GONE);
			typeSpin.setVisibility(View.VISIBLE);
		}
	}

	public void initSpin() {

	}

	/**
	 * Maps the chosen spinner text back to an expert id, which later goes into the submit request.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			// The text is trimmed before the lookup, so stray spaces around a name do not break
			// the match.
			String types = adapterView.getItemAtPosition(position).toString();
			// 得到类型id，在Wallutil里面
			ExpertsID = WallUtil.getIdByName(types.trim());
			// 执行查询
			Map<String, String> params = new HashMap<String, String>();
			params.put("page_no", "1");
			params.put("page_count", "100");
			params.put("ExpertsID", ExpertsID);

			String url = SERVER_URL
					+ getString(R.string.GetPartyWCDoctorLeaveMassageList);
			doRequest(888, url, params);

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

	@Override
	public void onNetworkError(int method) {
		super.onNetworkError(method);
		// 将progressDialog取消
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		clearCache();
	}

	@Override
	public void onExecuteSuccess(int method, ResultObject result) {
		super.onExecuteSuccess(method, result);

		if (method == 1) {
			// Both lists are cleared first so a repeated load does not append duplicates. They are
			// then filled in step, so index i in each refers to the same expert. A missing field
			// is stored as the text "null" because of the "" + concatenation.
			WallUtil.listTypeId.clear();
			WallUtil.listTypeName.clear();
			List<Map<String, Object>> listallresponsorname = result
					.getListMap();
			for (int i = 0; i < listallresponsorname.size(); i++) {
				WallUtil.listTypeId.add(""
						+ listallresponsorname.get(i).get("ExpertsID"));
				WallUtil.listTypeName.add(""
						+ listallresponsorname.get(i).get("ExpertName"));
			}
			Log.e("" + WallUtil.listTypeName);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					R.layout.myspinner, WallUtil.listTypeName);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpin.setAdapter(adapter);
			typeSpin.setPrompt("请选择专家");
			// Selects the position of the current ExpertsID, which may have come from the intent.
			typeSpin.setSelection(WallUtil.getPositionById(ExpertsID));	

		} else if (method == 2) {
			ToastUtil.showShortMsg(context,"提交成功！专家服务为志愿性质，若不能及时回复请见谅");
			// Only the text field is cleared; ExpertsID keeps its value for a further question.
			ViewUtil.setText(activity, R.id.edit_content, "");
			
			Intent intent1 = new Intent();
			
			intent1.setClass(context, WcInfoList.class);
			startActivity(intent1);
			
		}

	}
	
	
	@Override
	public void onExecuteFail(int method, ResultObject result) {
		super.onExecuteFail(method, result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// rightImage is made clickable again after any failure.
		View view = findViewById(R.id.rightImage);
		view.setClickable(true);
		ToastUtil.showShortMsg(context, result.getDesc());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		
			case R.id.submit: {

				EditText editText=(EditText)findViewById(R.id.edit_content);
				String content = editText.getText().toString()
						.trim();
				

				// Input made only of whitespace counts as empty after trim.
				if(content.equals("")){
					ToastUtil.showShortMsg(context, "请输入咨询的内容");
					return;
				}
				if (constants.userInfo.getUserId().toString().equals("")) {
					ToastUtil.showShortMsg(context, "咨询用户不能为空，请检查");
					return;
				} else {
					Map<String, String> params = new HashMap<String, String>();
					
					// An expert is required, taken either from the intent or from the spinner
					// selection.
					if (ExpertsID == null || ExpertsID.equals("")) {
						ToastUtil.showShortMsg(context, "请选择专家");
						return;
					} else {
						Log.e(ExpertsID);
						params.put("ExpertsID", ExpertsID);
					}
					
					params.put("user_id", constants.userInfo.getUserId());
					params.put("Content", content);
					String url = SERVER_URL
							+ getString(R.string.InsertWCDoctorLeaveMassage);
					doRequest(2, url, params);
				}
				break;
			}
		
			// This button only hides the soft keyboard here.
			case R.id.rightImage:
				ViewUtil.hideInputMethod(this);				
				break;
		}
	}

}
