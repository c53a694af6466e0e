/*
 * Turns JSON text into a list of maps, one for each array element, keyed by each object's names.
 */
package cn.com.do1.component.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/** The rows of a JSON array of objects; an unreadable text gives no rows. */
	public static List<Map<String, Object>> jsonArray2List(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject row = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = row.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Values are stored as get returns them, so nested arrays or objects stay JSON
					// types and a JSON null stays JSONObject.NULL rather than Java null.
					map.put(key, row.get(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			Log.e(e.toString());
		}
		return list;
	}
}
