/*
 * A list screen on the BaseListActivity base: onCreate registers itself as the item view handler
 * and gives the base the columns, item layout and the lawyer id parameter, while setRequestMethod
 * supplies the method name and page layout. Each row is then filled with its reply thread by
 * handleItemView, a tap opens a dialog whose send button calls reply, and a successful send
 * (request 3) shows a toast and calls doSearch to reload the list.
 */
package com.do1.thzhd.activity.law.userrelpylist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ToastUtil;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseListActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in lawyer's consultations with their replies and follow-ups; tapping one sends a
 * reply (addadvise, ReplyByType "1").
 */
public class LawReplyListActivity extends BaseListActivity implements BaseListActivity.ItemViewHandler {

	@Override
	public void setHeadMethod() {
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "咨询回复", 0, "", this, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCusItemViewHandler(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LawyerID", constants.userInfo.getUserId());
		// The two arrays pair by index: Content fills R.id.Content and CreateTime fills
		// R.id.CreateTime.
		setAdapterParams(new String[] { "Content", "CreateTime" }, new int[] { R.id.Content, R.id.CreateTime },
				R.layout.lawreply_item, params);
	}

	@Override
	public void setRequestMethod() {
		method = getString(R.string.getchangnelist);
		parentResId = R.layout.lawreplylist;
	}

	/** The replies ("回复") and follow-ups ("追问") under each consultation. */
	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
		String text = "";
		try {
			// Joining to an empty string turns the value into text before parsing; an absent value
			// becomes the text null, which fails to parse and leaves the replies empty.
			JSONArray list = new JSONArray(mSlpControll.getmListData().get(position).get("list") + "");
			for (int i = 0; i < list.length(); i++) {
				JSONObject reply = list.getJSONObject(i);
				// ReplyByType 1 marks a reply and any other value a follow-up; e.g. entries of
				// types 1 then 2 give a reply line then a follow-up line, in array order.
				text += ("1".equals(reply.optString("ReplyByType")) ? "回复: " : "追问: ") + reply.optString("Content") + "\n";
			}
		} catch (Exception e) {
			// Any failure shows an empty replies field instead of a partial thread.
			text = "";
		}
		// trim removes the newline left after the last line.
		new AQuery(itemView).find(R.id.replies).text(text.trim());
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		super.itemClick(parent, view, position, id);
		// Read before the dialog opens and captured as final, so the send button uses the id of
		// the row that was tapped.
		final String consultationId = mSlpControll.getmListData().get(position).get("ConsultationID") + "";
		final EditText edit = new EditText(this);
		edit.setId(R.id.edit_content);
		edit.setHint("请输入回复内容");
		new AlertDialog.Builder(this).setTitle("回复咨询").setView(edit)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reply(consultationId, edit.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	void reply(String consultationId, String text) {
		// The text was trimmed before this call, so spaces alone count as empty and nothing is
		// sent.
		if (text.equals("")) {
			ToastUtil.showShortMsg(this, "请输入回复内容");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Type", "2");
		map.put("ReplyByType", "1");
		map.put("LoginID", constants.userInfo.getUserId());
		map.put("ReplyBy", constants.userInfo.getUserId());
		map.put("RContent", text);
		map.put("ConsultationID", consultationId);
		// Request id 3 is the one matched in onExecuteSuccess.
		doRequest(3, SERVER_URL + getString(R.string.addadvise), map);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject result) {
		super.onExecuteSuccess(requestId, result);
		if (requestId == 3) {
			ToastUtil.showShortMsg(this, "回复成功");
			// Reloads the list so the new reply appears in its thread.
			doSearch();
		}
	}
}
