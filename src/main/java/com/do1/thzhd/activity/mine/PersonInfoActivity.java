package com.do1.thzhd.activity.mine;

import android.os.Bundle;

import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

/**
 * The signed-in user's own details, where the user lands after sending the application to join the
 * Party.
 */
public class PersonInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "个人信息", 0, "", null, null);
		ViewUtil.setText(this, R.id.info_name, "姓名：" + constants.userInfo.getUserName());
		ViewUtil.setText(this, R.id.info_idcard, "身份证号：" + constants.userInfo.getIDcard());
		ViewUtil.setText(this, R.id.info_mobile, "手机号码：" + constants.userInfo.getMobile());
	}
}
