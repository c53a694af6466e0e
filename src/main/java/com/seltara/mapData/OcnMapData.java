/*
 * Keeps the latest server results in one lazily created instance: parsed JSON for searches,
 * routes, cities, stations and details, plus a map of error codes by key. Every instance method
 * except getRouteIndexes locks the instance, so a value set on one thread is seen whole by a
 * reader on another. String setters parse their input and, on a JSON error, print the trace and
 * keep the old value. JSON setters store the given object as is, and the two search setters also
 * pull out its result list.
 */
package com.seltara.mapData;

import android.graphics.Point;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcnMapData {
	private static OcnMapData _self = null;
	private JSONObject entityInfo = null;
	private JSONArray mSiteNameList;
	/**
	 * Keyed by a caller-chosen int; null until the first setErrorCode and set back to null once
	 * emptied.
	 */
	private HashMap<Integer, Integer> errorCode;
	private JSONObject mNearByStations;
	private JSONObject mLineSearch;
	private boolean updateFlag = false;
	private JSONObject mTwoPoint;
	private Point leftTopPt;
	private JSONObject ocnXY;
	private JSONObject mAllCity;
	private JSONObject mGpsCity;
	private JSONObject mSearchResultData;
	private JSONObject mTypeSearchData;
	private JSONArray mSearchResultList;
	private JSONArray mSubTypeList;
	private JSONArray mTypeSearchList;
	private JSONArray mCityDataArray;
	private JSONObject mShopDeatil;
	private JSONObject mLineOfSite;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static OcnMapData getInstance() {
		if (_self == null)
			_self = new OcnMapData();
		return _self;
	}
	
	public void setEntityInfo(JSONObject entityInfo) {
		synchronized (this) {
			this.entityInfo = entityInfo;
		}
	}

	public JSONObject getEntityInfo() {
		synchronized (this) {
			return this.entityInfo;
		}
	}
	
	public void setUpdateFlag(boolean flag) {
		synchronized (this) {
			this.updateFlag = flag;
		}
	}
	
	public boolean getUpdateFlag() {
		synchronized (this) {
			return this.updateFlag;
		}
	}
	
	/**
	 * siteNameList must be non-null. The text none clears the list; other text must be an object
	 * with a pointList array, and false means it was not, so the old list stays.
	 */
	public boolean setSiteNameList(String siteNameList) {
		boolean flag = true;
		synchronized (this) {
			if (siteNameList.equals("none")) {
				mSiteNameList = null;
			} else {
				try {
					mSiteNameList = new JSONObject(siteNameList).getJSONArray("pointList");
				} catch (JSONException e) {
					e.printStackTrace();
					flag = false;
				}
			}
		}
		return flag;
	}
	
	public JSONArray getSiteNameList() {
		synchronized (this) {
			return mSiteNameList;
		}
	}
	
	/**
	 * Creates the map on first use; each key holds one value, the latest set.
	 */
	public void setErrorCode(int key, int errorMsg) {
		synchronized (this) {
			if (errorCode == null)
			{
				errorCode = new HashMap<Integer, Integer>();
			}
			
			if (errorCode.containsKey(key))
			{
				errorCode.remove(key);
			}
				
			errorCode.put(key, errorMsg);
		}
	}
	
	public void removeErrorCode(int key) {
		synchronized (this) {
			if (errorCode == null)
			{
				return;
			}
			if (errorCode.containsKey(key))
			{
				errorCode.remove(key);
			}
			// An empty map is dropped to null; getErrorCode then returns MAX_VALUE, and
			// setErrorCode makes a new map.
			if (errorCode.size() <= 0)
			{
				errorCode = null;
			}
		}
	}
	
	public int getErrorCode(int key) {
		synchronized (this) {
			// MAX_VALUE means nothing is recorded: after setErrorCode(11, 20), key 11 gives 20 and
			// key 12 gives MAX_VALUE.
			int eMsg = Integer.MAX_VALUE;
			if (errorCode != null)
			{
				Integer e = errorCode.get(key);
				if (e != null)
					eMsg = e.intValue();
			}
			
			return eMsg;
		}
	}
	
	public void setNearByStations(String json) {
		synchronized (this) {
			try {
				mNearByStations = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getNearByStations() {
		synchronized (this) {
			return mNearByStations;
		}
	}
	
	/**
	 * As in setSiteNameList, none clears the value, and json must be non-null.
	 */
	public void setLineSearch(String json) {
		synchronized (this) {
			if (json.equals("none"))
				mLineSearch = null;
			else
			{
				try {
					mLineSearch = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public JSONObject getLineSearch() {
		synchronized (this) {
			return mLineSearch;
		}
	}
	
	public void setTwoPoint(JSONObject json) {
		synchronized (this) {
			mTwoPoint = json;
		}
	}
	
	/**
	 * Orders route indexes by the rank at position choice in each route's comma-separated
	 * "rankings". Rank r puts the route in slot r - 1; rank 0 excludes it and shortens the result
	 * by one. Ranks must be distinct and run from 1 without gaps. Example: ranks 2, 1, 0 for
	 * routes 0, 1, 2 give [1, 0]. Returns null when result.routes or a route's rankings cannot be
	 * read.
	 */
	public int[] getRouteIndexes(JSONObject json, int choice) {
		// Placeholder only: each route's split replaces it, so its length of 5 does not bound
		// choice.
		String[] rankings = new String[5];
		
		int[] routeIndexes = null;
		
		JSONArray routes = null;
		try {
			routes = json.getJSONObject("result").getJSONArray("routes");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (routes != null) {
			int tempLen = routes.length();
			int len = tempLen;
			//路线下标，排序好的
			int[] tempIndexes = new int[tempLen];
			
			for (int i = 0; i < tempLen; i++)
			{
				try {
					rankings = routes.getJSONObject(i).getString("rankings").split(",");
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				
				// choice must index a numeric field in every route's rankings; otherwise the array
				// access or parseInt throws, and the exception is not caught here.
				int pos = Integer.parseInt(rankings[choice]);
				if (pos != 0)
					tempIndexes[pos-1] = i;
				else
				{
					// Each rank-0 route writes -1 from the back and shrinks len, so the copy below
					// keeps only ranked slots. For example, ranks 0 then 1 give tempIndexes [1,
					// -1] and the result [1].
					tempIndexes[--len] = -1;
				}
			}
			
			routeIndexes = new int[len];
			for (int i = 0; i < len; i++) {
				routeIndexes[i] = tempIndexes[i];
			}
			
		}
		
		return routeIndexes;
	}
	
	public JSONObject getTwoPoint() {
		synchronized (this) {
			return mTwoPoint;
		}
	}
	
	/**
	 * Stores the Point itself, so later changes to it are visible through getLeftTopPt.
	 */
	public void setLeftTopPt(Point pt) {
		synchronized (this) {
			leftTopPt = pt;
		}
	}
	
	public Point getLeftTopPt() {
		synchronized (this) {
			return leftTopPt;
		}
	}
	
	public void setOcnXY(JSONObject json) {
		synchronized (this) {
			ocnXY = json;
		}
	}
	
	public JSONObject getOcnXY() {
		synchronized (this) {
			return ocnXY;
		}
	}
	
	public void setAllCity(JSONObject json) {
		synchronized (this) {
			mAllCity = json;
		}
	}
	
	public JSONObject getAllCity() {
		synchronized (this) {
			return mAllCity;
		}
	}
	
	public void setCityDataArray(JSONArray json) {
		synchronized (this) {
			mCityDataArray = json;
		}
	}
	
	public JSONArray getCityDataArray() {
		synchronized (this) {
			return mCityDataArray;
		}
	}
	
	public void setGpsCity(JSONObject json) {
		synchronized (this) {
			mGpsCity = json;
		}
	}
	
	public JSONObject getGpsCity() {
		synchronized (this) {
			return mGpsCity;
		}
	}
	
	public void setSearchResultData(JSONObject json) {
		synchronized (this) {
			mSearchResultData = json;
			// A null json stores null but keeps the previous result list; a missing data.result
			// also keeps it.
			if (json != null)
			{
				try {
					mSearchResultList = json.getJSONObject("data").getJSONArray("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public JSONObject getSearchResultData() {
		synchronized (this) {
			return mSearchResultData;
		}
	}
	
	public JSONArray getSearchResultList() {
		synchronized (this) {
			return mSearchResultList;
		}
	}
	
	public void setTypeSearchData(JSONObject json) {
		synchronized (this) {
			mTypeSearchData = json;
			// Works as setSearchResultData does, for the type search list.
			if (json != null)
			{
				try {
					mTypeSearchList = json.getJSONObject("data").getJSONArray("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public JSONObject getTypeSearchData() {
		synchronized (this) {
			return mTypeSearchData;
		}
	}
	
	public JSONArray getTypeSearchList() {
		synchronized (this) {
			return mTypeSearchList;
		}
	}
	
	public void setSubTypeList(JSONArray json) {
		synchronized (this) {
			mSubTypeList = json;
		}
	}
	
	public JSONArray getSubTypeList() {
		synchronized (this) {
			return mSubTypeList;
		}
	}
	
	public void setShopDeatil(JSONObject json) {
		synchronized (this) {
			mShopDeatil = json;
		}
	}
	
	public JSONObject getShopDeatil() {
		synchronized (this) {
			return mShopDeatil;
		}
	}
	public void setLineOfSite(JSONObject json) {
		synchronized (this) {
			mLineOfSite = json;
		}
	}
	
	public JSONObject getLineOfSite() {
		synchronized (this) {
			return mLineOfSite;
		}
	}
}
