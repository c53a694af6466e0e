package cn.com.do1.dqdp.android.common;

import cn.com.do1.component.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;

public class JSONHelper {

	/** The rows of a JSON array: each object becomes a map of its values. */
	public static List array2List(JSONArray array) {
		return JsonUtil.jsonArray2List(array.toString());
	}
}
