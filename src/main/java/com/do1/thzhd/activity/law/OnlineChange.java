/*
 * Lets a user send a consultation question to a chosen lawyer. When the intent names a lawyer,
 * that name is shown, the spinner is hidden and lawerID comes from the intent. Otherwise onCreate
 * requests the lawyer list (code 1), and onExecuteSuccess fills the static WallUtil id and name
 * lists and binds the names to the spinner. Choosing a spinner item then sets lawerID through a
 * WallUtil name lookup. Submit checks the content, the user id and lawerID, then posts with code
 * 2; on success the input is cleared and UserInfoListActivity is started.
 */
package com.do1.thzhd.activity.law;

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
import com.do1.thzhd.activity.law.userinfolist.UserInfoListActivity;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineChange extends BaseActivity {
	private Activity activity;
	/**
	 * Set first from the intent, then overwritten by every spinner selection.
	 */
	private String lawerID;// 律师id
	private Context context;
	private Spinner typeSpin;
	private ProgressDialog progressDialog = null;
	private String lawyername;
	private TextView tvname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinechange);
		context = this;
		activity = this;
		aq = new AQuery(this);
		// 标题
		setHeadView(findViewById(R.id.headLayout), R.drawable.icon_back, "",
				"在线咨询", 0, "", null, this);
		typeSpin = aq.id(R.id.typeSpin).getSpinner();
		tvname = aq.id(R.id.txttlayername).getTextView();
		// The listener only takes effect once onExecuteSuccess gives the spinner an adapter.
		typeSpin.setOnItemSelectedListener(new SpinnerSelectedListener());
		// 绑定按钮监听事件
		ListenerHelper.bindOnCLickListener(this, this,// 
				R.id.submit);
		initSpin();
		lawyername = getIntent().getStringExtra("lawyername");
		lawerID = getIntent().getStringExtra("lawerID");
		// A non-empty name means the caller has fixed the lawyer, so no lawyer list is requested.
		if (lawyername != null && !lawyername.equals("")) {
			ViewUtil.setText(activity, R.id.txttlayername, lawyername);
			tvname.setVisibility(View.VISIBLE);
			typeSpin.setVisibility(View.GONE);
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("page_no", "1");
			param.put("page_count", "1000");
			String url = SERVER_URL + getString(R.string.getlawerlist);
			// Request code 1 sends the response to the spinner-filling branch of onExecuteSuccess;
			// the query asks for one page of up to 1000 lawyers.
			doRequest(1, url, param);
			tvname.setVisibility(View.GONE);
			typeSpin.setVisibility(View.VISIBLE);
		}

	}

	// 处理网络相关异常
	@Override
	public void onNetworkError(int requestCode) {

		super.onNetworkError(requestCode);
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		clearCache();

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteSuccess(int requestCode, ResultObject result) {
		super.onExecuteSuccess(requestCode, result);
		if (requestCode == 1) {
			// Both static lists are cleared and refilled together, so index i in listTypeId and
			// listTypeName refers to the same lawyer; the spinner adapter wraps listTypeName
			// itself.
			WallUtil.listTypeId.clear();
			WallUtil.listTypeName.clear();
			List<Map<String, Object>> listData = result.getListMap();

			for (int i = 0; i < listData.size(); i++) {
				// A missing LawyerID or LawyerName is stored as the text "null".
				WallUtil.listTypeId.add(listData.get(i).get("LawyerID") + "");
				WallUtil.listTypeName.add(listData.get(i).get("LawyerName")
						+ "");
			}
			// 声明一个下拉列表的数组适配器
			Log.e(WallUtil.listTypeName + "");
			@SuppressWarnings("rawtypes")
			ArrayAdapter TypeAdapter; // 将可选内容与ArrayAdapter连接起来
			TypeAdapter = new ArrayAdapter<String>(context,
					R.layout.myspinner, WallUtil.listTypeName);
			// 设置下拉列表的风格
			TypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将adapter 添加到spinner中
			typeSpin.setAdapter(TypeAdapter);
			typeSpin.setPrompt("请选择律师");
			// The initial selection is looked up from the current lawerID through
			// WallUtil.getPositionById.
			typeSpin.setSelection(WallUtil.getPositionById(lawerID));
		} else if (requestCode == 2) {
			// Request code 2 is the submitted question.
			ToastUtil.showShortMsg(context, "提交成功！律师服务为志愿性质，若不能及时回复请见谅");
			ViewUtil.setText(activity, R.id.edit_content, "");

			Intent intent = new Intent();
			intent.setClass(context, UserInfoListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onExecuteFail(int requestCode, ResultObject result) {
		super.onExecuteFail(requestCode, result);
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// After a failure the header's right button is made clickable again, and the server's
		// description is shown as a toast.
		findViewById(R.id.rightImage).setClickable(true);
		ToastUtil.showShortMsg(context, result.getDesc());
	}

	public void initSpin() {

	}

	@Override
	public void onClick(View v) {
		Map<String, String> param;
		String url;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit: {
			EditText edit_content = (EditText) findViewById(R.id.edit_content);

			// The content is trimmed, so whitespace-only input counts as empty.
			String conStr = edit_content.getText().toString().trim();
			if (conStr.equals("")) {
				ToastUtil.showShortMsg(context, "请输入咨询的内容");
			} else if (constants.userInfo.getUserId().toString().equals("")) {
				ToastUtil.showShortMsg(context, "咨询用户不能为空，请检查");
			} else {
				param = new HashMap<String, String>();
				param.put("Type", "1");// 1代表在线咨询
				if (lawerID != null && !lawerID.equals("")) {
					Log.e(lawerID);
					param.put("LawyerID", lawerID);
					param.put("LoginID", constants.userInfo.getUserId());
					param.put("Content", conStr);
					url = SERVER_URL + getString(R.string.addadvise);
					// Request code 2 routes the reply to the success toast and navigation in
					// onExecuteSuccess.
					doRequest(2, url, param);
				} else {
					ToastUtil.showShortMsg(context, "请选择律师");
				}
			}
		}
			break;
		case R.id.rightImage: {
			ViewUtil.hideInputMethod(this);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * This is a non-static inner class, so it writes the enclosing activity's lawerID directly.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			String selected = adapterView.getItemAtPosition(position).toString();

			// The selected display name is trimmed and mapped back to an id through WallUtil's
			// parallel lists.
			lawerID = WallUtil.getIdByName(selected.trim());

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
