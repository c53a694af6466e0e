/*
 * Loads the bodies to appraise (request 0), lets the user answer each one, and posts all answers
 * at once (request 1); request 2 fetches one body's tally and shows it in a dialog. checks and
 * mData are filled together, one entry per body in the server's order, and both are handed to
 * ProblemAdapter. mData holds what is sent, and getCheckNum and the submit check read its
 * VoteResult and VoteDesc.
 */
package com.do1.thzhd.activity.mine.minzhu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;
import cn.com.do1.component.util.ViewUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Democratic appraisal of the government bodies: one ProblemAdapter row a body, the count of bodies
 * appraised so far, each body's result, and the appraisal sent for the signed-in user.
 */
public class MinzhuServeryActivity extends BaseActivity {
	/** The row whose reason field keeps the focus when the list binds its rows again; -1 for none. */
	int cur_index = -1;
	/**
	 * Question rows for ProblemAdapter: the body's text and its four option texts.
	 */
	private ArrayList<RadioCheck> checks = new ArrayList<RadioCheck>();
	/**
	 * One map per body with ItemID, VoteResult and VoteDesc; an empty VoteResult means the body is
	 * not yet answered.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minzhu_servery);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "民主评议", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.minzhu_submit);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", constants.userInfo.getUserId());
		// Asks for the bodies and any earlier answers of this user.
		doRequest(0, SERVER_URL + getString(R.string.minzhu_items), map);
	}

	/** Shows how many bodies have an answer. */
	public void getCheckNum() {
		int n = 0;
		for (Map<String, Object> row : mData) {
			// Example: 5 rows of which 3 have a VoteResult give "已评议 3 / 5 个机关".
			if (!"".equals(row.get("VoteResult"))) n++;
		}
		ViewUtil.setText(this, R.id.minzhu_checknum, "已评议 " + n + " / " + mData.size() + " 个机关");
	}

	/** Asks for the result of one body. */
	public void FindResult(String itemId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ItemID", itemId);
		// The reply comes back to onExecuteSuccess under request id 2.
		doRequest(2, SERVER_URL + getString(R.string.minzhu_result), map);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.minzhu_submit) return;
		JSONArray votes = new JSONArray();
		for (Map<String, Object> row : mData) {
			// Submission stops at the first unanswered row, so nothing is sent until every row has
			// an answer.
			if ("".equals(row.get("VoteResult"))) {
				ToastUtil.showShortMsg(this, "请对所有机关进行评议");
				return;
			}
			// A VoteResult of "3" needs a VoteDesc of at least 10 characters.
			if ("3".equals(row.get("VoteResult")) && ("" + row.get("VoteDesc")).length() < 10) {
				ToastUtil.showShortMsg(this, "请填写不满意原因,不少于10个字!");
				return;
			}
			// Each row becomes an object with its three keys, and the array is posted as the votes
			// field.
			votes.put(new JSONObject(row));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", constants.userInfo.getUserId());
		map.put("votes", votes.toString());
		doRequest(1, SERVER_URL + getString(R.string.minzhu_submit), map);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		if (requestId == 0) {
			for (Map<String, Object> item : resultObject.getListMap()) {
				// The reply's four option fields become the option list in the order a, b, c, d.
				checks.add(new RadioCheck(item.get("ItemID"), "" + item.get("Content"), Arrays.asList(
						"" + item.get("option_a"), "" + item.get("option_b"), "" + item.get("option_c"), "" + item.get("option_d"))));
				// The user's earlier appraisal, if any, is shown again.
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("ItemID", item.get("ItemID"));
				// A null earlier answer becomes "", so getCheckNum and onClick treat the body as
				// unanswered.
				row.put("VoteResult", item.get("VoteResult") == null ? "" : item.get("VoteResult"));
				row.put("VoteDesc", item.get("VoteDesc") == null ? "" : item.get("VoteDesc"));
				mData.add(row);
			}
			((ListView) findViewById(R.id.minzhu_list)).setAdapter(new ProblemAdapter(this, checks, mData));
			// Shows the count as soon as the rows are loaded.
			getCheckNum();
		} else if (requestId == 1) {
			// Shows the server's message after the answers are submitted.
			ToastUtil.showShortMsg(this, resultObject.getDesc());
		} else if (requestId == 2) {
			Map<String, Object> data = resultObject.getDataMap();
			// Example: total 20 gives "参评 20 人", followed by one "name：count 票" line per row of
			// the list.
			StringBuilder text = new StringBuilder("参评 " + data.get("total") + " 人");
			for (Map<String, Object> row : resultObject.getListMap()) {
				text.append("\n").append(row.get("name")).append("：").append(row.get("count")).append(" 票");
			}
			new AlertDialog.Builder(this).setTitle("" + data.get("Content")).setMessage(text).setPositiveButton("确定", null).show();
		}
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		super.onExecuteFail(requestId, resultObject);
		ToastUtil.showShortMsg(this, resultObject.getDesc());
	}
}
