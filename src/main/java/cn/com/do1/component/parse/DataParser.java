package cn.com.do1.component.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a reply into a ResultObject. The helpers keep nested arrays and objects as they are (a
 * JSONArray or JSONObject value), so a parser can tell them apart.
 */
public abstract class DataParser<T> {

	public abstract ResultObject parseData(T data);

	public Map<String, Object> json2Map(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			map.put(key, value == JSONObject.NULL ? null : value);
		}
		return map;
	}

	public List<Map<String, Object>> jsonArray2List(JSONArray array) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(json2Map(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * The value under key, or def when there is none. With a String or Integer default, a value
	 * of another type is converted to that type.
	 */
	@SuppressWarnings("unchecked")
	public <V> V getValueFromMap(Map<String, Object> map, String key, V def) {
		Object value = map.get(key);
		if (value == null) return def;
		if (def instanceof String && !(value instanceof String)) return (V) value.toString();
		if (def instanceof Integer && !(value instanceof Integer)) return (V) Integer.valueOf(value.toString().trim());
		return (V) value;
	}
}
