/*
 * Caches hotspot entities per level-5 map tile in a fixed pool of JsData slots held in static
 * fields, so every instance shares them, including the one getInstance creates lazily. A caller
 * reserves a slot with getAddJsIdx, then passes that index and the tile's JSON to addNewJs, which
 * fills the slot. getJsData reads a slot back, and checkJsIdx reports whether a tile already has
 * one.
 */
package com.seltara.mapData;

import android.graphics.Point;

import com.seltara.mapView.OcnMapView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcnMapJs {	
	private static int mapCount = 0;
	private static JsData[] mapJs;
	private static OcnMapJs _self = null;// Single instance class

	public OcnMapJs() {
		// The pool has one slot per cell of the view grid plus one in each direction, e.g. countX
		// 3 and countY 2 give 4 * 3 = 12 slots. Calling the constructor again replaces the shared
		// pool.
		mapCount = (OcnMapView.getCountX() + 1)
				* (OcnMapView.getCountY() + 1);
		mapJs = new JsData[mapCount];
		for (int i = 0; i < mapCount; i++) {
			mapJs[i] = new JsData();
		}
		System.out.println("++++++++++++++++++++++mapCount =" + mapCount);
	}

	public static OcnMapJs getInstance() {
		if (_self == null)
			_self = new OcnMapJs();
		return _self;
	}

	public boolean checkJsIdx(Point lv5pt) {
		boolean isCheck = false;
		for (int i = 0; i < mapCount; i ++) {
			if (mapJs[i].lv5X == lv5pt.x && mapJs[i].lv5Y == lv5pt.y) {
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}

	/**
	 * Expects jsIdx from getAddJsIdx for the same lv5pt. It returns without change for -1, for a
	 * missing "hotspot" object, or when the slot is now assigned to another tile.
	 */
	public void addNewJs(Point lv5pt, JSONObject js, int jsIdx) {
		if (jsIdx == -1) {
			return;
		}
		JSONObject hotspot = null;
		try {
			hotspot = js.getJSONObject("hotspot");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (hotspot == null) {
			return;
		}
		if (mapJs[jsIdx].lv5X == lv5pt.x && mapJs[jsIdx].lv5Y == lv5pt.y) {
			// A level-5 tile spans 4 x 4 level-3 cells, e.g. tile (2,3) covers cells x 8..11 and y
			// 12..15, each looked up by a key such as "3,8,12".
			int lv3X = mapJs[jsIdx].lv5X * 4;
			int lv3Y = mapJs[jsIdx].lv5Y * 4;
			mapJs[jsIdx].hotPots = new ArrayList<EntityData>();

			for (int i = lv3X; i < lv3X + 4; i++) {
				for (int j = lv3Y; j < lv3Y + 4; j++) {
					JSONArray lv3HotPot = null;
					// A missing key or a bad entry throws and is caught per cell, so only the rest
					// of that cell is skipped and entities already added stay.
					try {
						lv3HotPot = hotspot.getJSONArray("3," + i + "," + j);
						for (int k = 0; k < lv3HotPot.length(); k++) {
							EntityData entityData = new EntityData();
							entityData.id = lv3HotPot.getJSONObject(k).getInt(
									"id");
							entityData.name = lv3HotPot.getJSONObject(k)
									.getString("name");
							entityData.x = lv3HotPot.getJSONObject(k).getInt(
									"x");
							entityData.y = lv3HotPot.getJSONObject(k).getInt(
									"y");

							String strXs = lv3HotPot.getJSONObject(k)
									.getString("xs");
							String strYs = lv3HotPot.getJSONObject(k)
									.getString("ys");
							String[] arrXs = strXs.split(",");
							String[] arrYs = strYs.split(",");

							// 计算小块位置大小
							double hotPotX;
							double hotPotY;

							// Starts at index 1, so the first element of each list is never
							// stored. ys must have at least as many parts as xs.
							for (int n = 1; n < arrXs.length; n++) {
								hotPotX = Double.parseDouble(arrXs[n]);
								hotPotY = Double.parseDouble(arrYs[n]);

								entityData.Xs.add(hotPotX);
								entityData.Ys.add(hotPotY);

								// Bounds are truncated to int, e.g. 10.7 is stored as 10. The
								// slot's box below only ever widens to take in each entity's box.
								if (entityData.minX > hotPotX)
									entityData.minX = (int) hotPotX;
								if (entityData.minY > hotPotY)
									entityData.minY = (int) hotPotY;
								if (entityData.maxX < hotPotX)
									entityData.maxX = (int) hotPotX;
								if (entityData.maxY < hotPotY)
									entityData.maxY = (int) hotPotY;
							}

							if (mapJs[jsIdx].minX > entityData.minX)
								mapJs[jsIdx].minX = entityData.minX;
							if (mapJs[jsIdx].minY > entityData.minY)
								mapJs[jsIdx].minY = entityData.minY;
							if (mapJs[jsIdx].maxX < entityData.maxX)
								mapJs[jsIdx].maxX = entityData.maxX;
							if (mapJs[jsIdx].maxY < entityData.maxY)
								mapJs[jsIdx].maxY = entityData.maxY;

							if (mapJs[jsIdx].hotPots != null && entityData != null)
								mapJs[jsIdx].hotPots.add(entityData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Claims the first slot whose lv5X is 0, or else the first slot that passes the range test,
	 * setting its coordinates and clearing hotPots. Returns -1 only when no slot qualifies, as
	 * with an empty pool.
	 */
	public int getAddJsIdx(Point lv5pt, Point lv5BasePt) {
		int backIdx = -1;
		for (int i = 0; i < mapCount; i++) {
			if (mapJs[i].lv5X == 0) {
				mapJs[i].lv5X = lv5pt.x;
				mapJs[i].lv5Y = lv5pt.y;
				mapJs[i].hotPots = null;
				backIdx = i;
				break;
			} else if (mapJs[i].lv5X < (lv5BasePt.x + OcnMapView.getOnex())
					|| mapJs[i].lv5X > (lv5BasePt.x - OcnMapView.getOnex())
					|| mapJs[i].lv5Y < (lv5BasePt.y + OcnMapView.getOney())
					|| mapJs[i].lv5Y > (lv5BasePt.y - OcnMapView.getOney())) {
				mapJs[i].lv5X = lv5pt.x;
				mapJs[i].lv5Y = lv5pt.y;
				mapJs[i].hotPots = null;
				backIdx = i;
				break;
			}
		}
		return backIdx;
	}
	
	public JsData getJsData(int idx){
		System.out.println("-------------------------mapCount" + mapCount);
		// idx must lie in 0..mapCount-1; any other value throws ArrayIndexOutOfBoundsException.
		return mapJs[idx];
	}
}
