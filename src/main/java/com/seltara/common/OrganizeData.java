/*
 * Requests page 1 with pageSize 100 from a fixed endpoint via HttpUtil.executeHttpGet, maps each
 * JSON entry onto an Organize, and keeps the last result in the static loaded field.
 */
package com.seltara.common;

import com.seltara.bean.Organize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizeData {

	private static final String LIST_URL = "http://203.0.113.10:18590/front/layer/layerJson.shtml?";

	/** The list loaded last, for the map's flags (OcnMapView.addFlags). */
	public static List<Organize> loaded = null;

	public OrganizeData() {
	}

	public static List<Organize> getNewsList() throws JSONException {
		String getListURL = LIST_URL + "act=getJsonLabelMap&pageSize=100&currentPage=1";

		List<Organize> orgList = null;
		String responseBody = HttpUtil.executeHttpGet(getListURL);
		// A null or empty body skips parsing and returns null.
		if (responseBody != null && !responseBody.equals("")) {
			JSONObject json = new JSONObject(responseBody);
			JSONArray arr = json.getJSONArray("list");
			if (null != arr) {
				orgList = new ArrayList<Organize>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// getInt and getString throw JSONException when a field is missing or
					// unconvertible, aborting the whole list, while the opt calls fall back to
					// defaults.
					int id = obj.getInt("id");
					int orderValue = obj.getInt("orderValue");
					String branchId = obj.optString("branchId");
					String name = obj.optString("name");
					int competeValue = obj.optInt("competeValue");
					int x = obj.getInt("x");
					int y = obj.getInt("y");
					String fileUrl = obj.getString("fileUrl");

					Organize org = new Organize();
					org.setId(id);
					org.setOrderValue(orderValue);
					org.setBranchId(branchId);
					org.setName(name);
					org.setX(x);
					org.setY(y);
					org.setFileUrl(fileUrl);
					org.setCompeteValue(competeValue);
					orgList.add(org);
				}
			}
		}
		// Overwritten on every call, with null when nothing was parsed.
		loaded = orgList;
		return orgList;
	}

}
