/*
 * Offers a modal choice of case type. onCreate requests up to 100 entries of type
 * SXT.Law.CaseType, and onExecuteSuccess adds one RadioButton per returned row to the sortlist
 * group. Checking a button stores that row's typeValue in CaseType, and btnOK starts a new
 * CaseListActivity carrying it, then closes. A touch that no view consumes also closes the dialog
 * without choosing a type.
 */
package com.do1.thzhd.activity.law.caselist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title:自定义模态对话框
 * </p>
 * 
 */
public class DialogActivity extends BaseActivity {

	private Context context;

	// 声明LinearLayout控件
	private LinearLayout layout01;
	private LinearLayout layout02;
	private LinearLayout layout03;
	private LinearLayout layout04;
	
	// 声明RadioButton控件
	RadioButton []radio;

	/**
	 * This stays "" until a button is checked, so OK without a choice sends an empty type.
	 */
	private String CaseType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		context = this;
		// 初始化布局控件
		initView();
		getPartyType();
		ListenerHelper.bindOnCLickListener(this, this, R.id.btnOK);
	}

	private void initView() {
		layout01 = (LinearLayout) findViewById(R.id.llayout01);
		// layout01's clicks reach onClick, which has no case for it, so only the base handling
		// runs.
		layout01.setOnClickListener(this);
	}

	// 带动触摸操作的 退出对话框
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only receives touches that no child view consumed, such as taps outside the
		// controls, and any of these dismisses the dialog.
		finish();
		return true;
	}

	// 对控件进行监听
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnOK: 
			Intent inent=new Intent(this,CaseListActivity.class);
			inent.putExtra("CaseType", CaseType);
			startActivity(inent);
			finish();
			break;
		default:
			break;
		}
	}
	
	public void getPartyType() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page_no", "1");
		map.put("page_count", "100");
		map.put("Type", "SXT.Law.CaseType");
		String url = SERVER_URL + getString(R.string.getpartyType);
		doRequest(1, url, map);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		// clearCache runs before the result is read, whatever the request id.
		clearCache();
		if (requestId == 1) {
			final List<Map<String, Object>> list = resultObject.getListMap();
			radio = new RadioButton[list.size()];

			RadioGroup group = (RadioGroup)findViewById(R.id.sortlist);
			for (int k = 0; k < list.size(); k++) {
				radio[k] = new RadioButton(this);
				// The row index doubles as the view id, so the third row gets id 2 and checkedId
				// can be matched back to its row.
				radio[k].setId(k);
				radio[k].setTextColor(getResources().getColor(R.color.black));
				radio[k].setText(list.get(k).get("typeName").toString());
				// Every button starts with the radio_off drawable, and the listener below swaps it
				// when the selection changes.
				radio[k].setButtonDrawable(getResources().getDrawable(R.drawable.radio_off));
				group.addView(radio[k]);
			}
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Every button is repainted on each change: the checked one gets radio_on and
					// sets CaseType, and all others get radio_off. For example, checking id 2
					// stores the third row's typeValue.
					for(int k=0;k<list.size();k++){
						if(checkedId==radio[k].getId()){
							radio[k].setButtonDrawable(getResources().getDrawable(R.drawable.radio_on));
							CaseType=list.get(k).get("typeValue").toString();
						}else{
							radio[k].setButtonDrawable(getResources().getDrawable(R.drawable.radio_off));
						}
					}
				}
			});
		}
	}

	/**
	 * Failures show the server's description as a short toast, and no buttons are added.
	 */
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		super.onExecuteFail(requestId, resultObject);
		ToastUtil.showShortMsg(context, resultObject.getDesc());
	}
}
