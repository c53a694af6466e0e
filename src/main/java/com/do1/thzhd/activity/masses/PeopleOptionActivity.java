/*
 * A feedback form screen. The user picks anonymous or real-name mode, a category and a subcategory
 * from list dialogs, and types a phone number and a message. The department comes back from
 * MassesDialogActivity through onActivityResult. On submit, onClick checks the phone, the content
 * and the department in that order, and only then calls request(). request() sends the selections,
 * the fields and the department as encoded JSON. A successful reply shows a toast and closes the
 * screen.
 */
package com.do1.thzhd.activity.masses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Entryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PeopleOptionActivity extends BaseActivity
{

	/**
	 * The index of the chosen entry is sent as Sign_mode: 0 is anonymous and 1 is real-name.
	 */
	private String[] usertype = new String[]
	{ "匿名", "实名" };
	private String[] type1 = new String[]
	{ "作风方面", "宗旨意识", "廉洁自律", "其他" };
	private String[] type2 = new String[]
	{ "形式主义", "官僚主义", "享乐主义", "奢靡之风", "其他"};
	/**
	 * The three *which fields hold the chosen dialog index as a string. They default to "0", which
	 * matches the first labels set in onCreate, and are copied into the request unchanged.
	 */
	String userwhich = "0";
	String type1which = "0";
	String type2which = "0";
	String name = "";
	String phone = "";
	String content = "";
	String deptname = "";
	String truename = "";
	private PopupWindow mPop;
	private EditText edit;
	private Dialog dialoguser;
	private ArrayList<String> list;
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masses_peopleopinion);
		aq.find(R.id.txt_user).text(usertype[0]);
		aq.find(R.id.txt2).text(type1[0]);
		aq.find(R.id.txt3).text(type2[0]);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", getString(R.string.liuyan), 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.layout_user, R.id.layout2, R.id.layout3, R.id.masses_button, R.id.submit, R.id.layout_content);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.layout_user:
			// 设置用户
			dialoguser = new AlertDialog.Builder(this).setTitle("设置用户").setItems(usertype, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// name only holds the chosen label; request() reads the real name from
					// edit_name instead.
					name = usertype[which];
					aq.id(R.id.txt_user).text(name);
					// Real-name (1) shows the name row. Anonymous (0) also clears edit_name, so
					// the request then carries an empty Name.
					if (which == 1)
					{
						userwhich = which + "";
						aq.find(R.id.layout_name).getView().setVisibility(View.VISIBLE);
					}else if(which==0){
						userwhich = which + "";
						aq.id(R.id.edit_name).text("");
						aq.find(R.id.layout_name).getView().setVisibility(View.INVISIBLE);
					}
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.layout2:
			dialoguser = new AlertDialog.Builder(this).setTitle("设置类型").setItems(type1, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String name = type1[which];
					aq.id(R.id.txt2).text(name);
					type1which = which + "";
					// The subcategory row stays visible only while the first category has index 0,
					// and request() adds Sort_2 only in that case. For example, picking "其他"
					// (index 3) hides the row and leaves Sort_2 out of the request.
					if (which != 0)
					{
						aq.find(R.id.layout3).getView().setVisibility(View.INVISIBLE);
					}
					else
						if (which == 0)
						{
							aq.find(R.id.layout3).getView().setVisibility(View.VISIBLE);
						}
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.layout3:
			dialoguser = new AlertDialog.Builder(this).setTitle("设置类型").setItems(type2, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String name = type2[which];
					aq.id(R.id.txt3).text(name);
					type2which = which + "";
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.submit:
			phone = aq.find(R.id.edit_phone).getEditText().getText().toString();
			content = aq.find(R.id.edit_content).getText().toString();
			// The phone is optional and is validated only when it is non-empty. Each failed check
			// breaks out of the switch, so request() is not reached.
			if(!"".equals(phone)){
				if (!validMoble(phone))
				{
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
					break;
				}
			}
				if ("".equals(content))
				{
					ToastUtil.showLongMsg(this, "留言内容不能为空");
					break;
				}
				if ("".equals(deptname))
				{
					Toast.makeText(this, "请先@部门", Toast.LENGTH_LONG).show();
					break;
				}
			
			request();
			break;
		case R.id.masses_button:
			Intent intent = new Intent(this, MassesDialogActivity.class);
			// The department picker answers through onActivityResult with result code 2.
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_content:
			aq.find(R.id.edit_content).getEditText().requestFocus();
			InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
	}

	/**
	 * Rejects anything that is not 11 characters long, then matches the prefix 13x, 15x (except
	 * 154) or 180/185–189, followed by eight digits. For example, 13812345678 passes, 15412345678
	 * fails on the pattern, and 1381234567 fails on length.
	 */
	private boolean validMoble(String _mobile)
	{
		boolean flag = true;
		if (_mobile.length() != 11)
		{
			flag = false;
		}
		else
		{
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher m = p.matcher(_mobile);
			flag = m.matches();
		}
		return flag;
	}

	public void request()
	{
		try
		{

			// Name and content are read again at send time; the phone and the selection indexes
			// were stored earlier.
			truename = aq.find(R.id.edit_name).getText().toString();
			content = aq.find(R.id.edit_content).getText().toString();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Sign_mode", this.userwhich);
			map.put("Name", truename);
			map.put("Mobile", this.phone);
			map.put("Sort_1", this.type1which);
			if ("0".equals(type1which))
			{
				map.put("Sort_2", this.type2which);
			}
			map.put("Department", this.deptname);
			map.put("Message_Content", this.content);
			map.put("User_ID", "guest");
			Log.e(map.toString());
			// The JSON text is encoded before it is posted as request id 1.
			String param = Entryption.encode(toJsonString(map));
			String url = Constants.SERVER_URL + getResources().getString(R.string.subtmit_feedback);
			doRequestPostString(1, url, param);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String toJsonString(Map<String, Object> map)
	{
		// Adding "" to the JSONObject yields its toString() text.
		JSONObject json = new JSONObject(map);
		return json + "";

	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject)
	{
		// Request id 1 is the only request this screen sends, so any success ends the screen.
		ToastUtil.showShortMsg(this, "留言成功");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled, and requestCode is not checked. An empty "input" still
		// resets deptname to "", which keeps submit blocked, but the old @label stays on screen.
		if (resultCode == 2)
		{
			deptname = data.getStringExtra("input");
			if (!"".equals(deptname))
			{
				aq.find(R.id.text_dept).text("@" + deptname);
			}
		}
	}
}
