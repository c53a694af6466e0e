/*
 * A survey screen. It loads the questions (request 0), checks and submits the answers (one request
 * 1 per question), then shows the results (request 3). After each submit reply it also sends a
 * login request (4) using the stored credentials. The static ids list carries each question's
 * exam_id and option_id to the submit handler. flag only lets submit through after the questions
 * have loaded, and opens it again after a network error or a failed request. The right header
 * button shows the results without submitting.
 */
package com.do1.thzhd.activity.masses;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.JsonUtil;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.mine.adapter.PeopleWillAdapter;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.Entryption;
import com.do1.thzhd.widght.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PeopleWillQuestionActivity extends BaseActivity
{

	TextView lefttext, righttext;
	/**
	 * Holds the questions from response 0. It is reused as the question list when the results
	 * adapter is built.
	 */
	public List<Map<String, Object>> mlistMap = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> mlistMap2 = new ArrayList<Map<String, Object>>();
	private MyListView listView;
	private PeopleWillAdapter adapter;
	public static int exam_num;
	public static String Title_Id;
	public static String Total_pages;
	/**
	 * These lists are static, so they outlive this instance; onCreate therefore clears ids and
	 * afterIds before each survey.
	 */
	public static List<Map<String, Object>> afterListMap = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> ids = new ArrayList<Map<String, Object>>();
	public static List<String> titleidList = new ArrayList<String>();
	public static List<String> opitonidList = new ArrayList<String>();
	public static String afterIds;
	private String examIds = "";
	private String optionIds = "";
	/**
	 * True only while a submit is allowed. It is set after the questions load, cleared when a
	 * submit starts, and set again on a network error or failure.
	 */
	private boolean flag = false;
	private String userId = "";
	private String password = "";
	String type;
	String Survey_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.masses_peoplewill_question);
		Survey_id = getIntent().getStringExtra("Survey_id");
		ids.clear();
		afterIds = null;
		aq.find(R.id.txt_backround).text(Html.fromHtml(getIntent().getStringExtra("backgound")));
		aq.find(R.id.txt_title).text(Html.fromHtml(getIntent().getStringExtra("title")));
		righttext = (TextView) findViewById(R.id.rightImage);
		lefttext = (TextView) findViewById(R.id.leftImage);
		lefttext.setOnClickListener(this);
		righttext.setOnClickListener(this);
		init();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Survey_id", Survey_id);
		request(0, getString(R.string.questionNaireInfo), map);

	}

	private void init()
	{
		lefttext.setVisibility(View.VISIBLE);
		lefttext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back_thzhd));
		aq.find(R.id.centerTitle).text(getString(R.string.minyidiaocha));
		righttext.setVisibility(View.VISIBLE);
		righttext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_head_4));
		righttext.setText("查看调查结果");
		listView = (MyListView) findViewById(R.id.list);
		Button btSubmit = (Button) findViewById(R.id.submit);
		btSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 提交
				if (flag)
				{
					for (Map<String, Object> map : ids)
					{
						// An answer counts as missing when option_id is null or prints as an empty
						// string. A single missing answer blocks the whole submit.
						if (map.get("option_id") == null || "".equals(map.get("option_id") + ""))
						{

							ToastUtil.showLongMsg(PeopleWillQuestionActivity.this, "请将调查答完整");
							return;
						}
					}

					// Clearing flag before sending means further taps do nothing until an error
					// sets it again.
					flag = false;
					afterIds = toJson(ids);

					// One request is sent per question, so three questions produce three requests
					// with id 1, each sharing Survey_id and Total_pages.
					for (int i = 0; i < ids.size(); i++)
					{
						final Map<String, Object> map = new HashMap<String, Object>();
						map.put("Survey_id", Survey_id);
						map.put("Title_Id", ids.get(i).get("exam_id"));
						map.put("option_ids", ids.get(i).get("option_id"));
						map.put("Total_pages", Total_pages);
						request(1, getString(R.string.questionNaireSubimt), map);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.leftImage:
			finish();
			break;
		case R.id.rightImage:
			// This path hides submit and asks for the results directly, so afterIds may still be
			// null when the results adapter is built.
			aq.id(R.id.submit).gone();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Survey_id", Survey_id);
			request(3, getString(R.string.questionNaireResult), map);
			break;
		}
	}

	/**
	 * Joins the maps into a JSON array text. Entries are taken from ids by index, for as many as
	 * listMap holds. Two maps give "[{..},{..}]", one gives "[{..}]", and an empty list returns ""
	 * rather than "[]".
	 */
	public String toJson(List<Map<String, Object>> listMap)
	{
		String s = "";
		JSONObject jsonObject;
		for (int i = 0; i < listMap.size(); i++)
		{
			jsonObject = new JSONObject(ids.get(i));
			if (i == 0)
			{
				s = "[" + jsonObject.toString();
				if (listMap.size() == 1)
				{
					s = s + "]";
				}
			}
			else
				if (i == listMap.size() - 1)
				{
					s = s + "," + jsonObject.toString() + "]";
				}
				else
				{
					s = s + "," + jsonObject.toString();
				}
		}

		return s;
	}

	private void request(int requestId, String urlFomat, Map<String, Object> map)
	{

		try
		{

			String url = Constants.SERVER_URL + urlFomat;

			Log.e(toJsonString(map));
			String param = Entryption.encode(toJsonString(map));
			setProgressMode(2);
			doRequestPostString(requestId, url, param);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public String toJsonString(Map<String, Object> map)
	{
		JSONObject json = new JSONObject(map);
		// Strips every backslash, unquotes any value that starts with "[" or ends with "]", and
		// turns ',"}' into '"}'. For example, {"option_ids":"[1,2]"} becomes {"option_ids":[1,2]}.
		return json.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace(",\"}", "\"}");

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject)
	{
		switch (requestId)
		{
		case 0:
			// An empty list leaves submit disabled and keeps the old adapter.
			mlistMap = JsonUtil.jsonArray2List(resultObject.getDataMap().get("list").toString());
			if (mlistMap.isEmpty())
			{
				ToastUtil.showShortMsg(this, "暂无问卷信息");
				flag = false;
				break;
			}
			flag = true;
			adapter = new PeopleWillAdapter(PeopleWillQuestionActivity.this, mlistMap, R.layout.dues_test_item2, 0);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			// Because this runs for every answer reply, N questions trigger N results requests and
			// N logins.
			aq.id(R.id.submit).gone();
			aq.id(R.id.rightImage).gone();
			aq.id(R.id.tishi).visible().text(resultObject.getDesc());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Survey_id", Survey_id);
			request(3, getString(R.string.questionNaireResult), map);
			// The stored userId and password default to the field values, which start as "", and
			// type defaults to "1".
			userId = Constants.sharedProxy.getString("userId", userId);
			password = Constants.sharedProxy.getString("password", password);
			type = Constants.sharedProxy.getString("isflag","1");
			request();
			break;
		case 3:
			afterListMap = JsonUtil.jsonArray2List(resultObject.getDataMap().get("list").toString());
			// The adapter is built from the questions, the results and the submitted answers in
			// afterIds; the trailing 1 selects its results layout.
			adapter = new PeopleWillAdapter(PeopleWillQuestionActivity.this, mlistMap, afterListMap, afterIds, true, R.layout.dues_test_item2,
					1);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	public void request()
	{
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("login_name", userId);
			map.put("pwd", password);
			map.put("type", type);
			String param = Entryption.encode(toJsonString(map));
			String url = Constants.SERVER_URL + getResources().getString(R.string.login);
			setProgressMode(2);
			doRequestPostString(4, url, param);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onNetworkError(int requestId)
	{
		super.onNetworkError(requestId);
		// Re-enables submit so the user can retry after a network error.
		flag=true;
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject)
	{
		// The re-login after a submit (4) is not the survey's: its failure leaves the results shown.
		if (requestId == 4)
			return;
		// Any failure other than the login reopens submit, shows the server's message and closes
		// the screen.
		flag=true;
		ToastUtil.showShortMsg(this, resultObject.getDesc());
		finish();
	}
}
