/*
 * Groups lv5X, lv5Y, a hot-spot list left null until assigned, and an empty bounding box.
 */
package com.seltara.mapData;

import java.util.ArrayList;

public class JsData {
	public int lv5X = 0;
	public int lv5Y = 0;
	public ArrayList<EntityData> hotPots = null;
	public int minX = Integer.MAX_VALUE;
	public int minY = Integer.MAX_VALUE;
	public int maxX = -1;
	public int maxY = -1;
}
