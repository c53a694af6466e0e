package com.seltara.mapData;

import java.util.ArrayList;

/**
 * Lv3 HotPotArray list
 */
class lv3Js {
	public int lv3X = 0;
	public int lv3Y = 0;
	public ArrayList<EntityData> hotPots = new ArrayList<EntityData>();// HotPotArray list
}
