/*
 * Turns a service response into list rows: the parent's parsed data is cast to a JSONObject, and
 * its "list" array is converted by JSONHelper into a List; org.json throws when that key is
 * missing.
 */
package com.do1.thzhd.activity.circle.parser;

import cn.com.do1.dqdp.android.common.JSONHelper;

import com.do1.thzhd.activity.common.ZhdjBaseDataParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleListParser extends ZhdjBaseDataParser {

	@Override
	public List getAvalibelData() throws Exception {
		JSONObject jsonObject = (JSONObject) super.getAvalibelData();
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		return JSONHelper.array2List(jsonArray);
	}

}
