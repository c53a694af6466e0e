/*
 * Holds one parsed reply as plain fields that a parser fills through the setters and add methods
 * and that screens then read through the getters. The three collections are created once and never
 * replaced, so adding merges into them and the getters hand out those same live collections.
 */
package cn.com.do1.component.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed reply: its code, whether it succeeded, its description, the rows of its list, the
 * fields of its data object, the number of pages, and any other top-level values.
 */
public class ResultObject {

	/**
	 * Stays -1 until a parser calls setCode, so a reply never given a code reports -1.
	 */
	private int code = -1;
	private boolean success;
	private String desc = "";
	private int totalPage;
	private final List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> dataMap = new HashMap<String, Object>();
	private final Map<String, Object> map = new HashMap<String, Object>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Appends rather than replaces: two calls with 3 and 2 rows leave 5 rows.
	 */
	public void addListMap(List<Map<String, Object>> list) {
		listMap.addAll(list);
	}

	public List<Map<String, Object>> getListMap() {
		return listMap;
	}

	/**
	 * A later key overwrites an earlier one with the same name.
	 */
	public void addDataMap(Map<String, Object> data) {
		dataMap.putAll(data);
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void put2Map(String key, Object value) {
		map.put(key, value);
	}

	public Map<String, Object> getMap() {
		return map;
	}

	@Override
	public String toString() {
		return "ResultObject{code=" + code + ", success=" + success + ", desc=" + desc + ", totalPage=" + totalPage
				+ ", list=" + listMap + ", data=" + dataMap + ", other=" + map + "}";
	}
}
