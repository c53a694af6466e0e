/*
 * One hot spot: id, name, center pixel, vertex lists, and an empty bounding box with MAX_VALUE
 * minimums and -1 maximums.
 */
package com.seltara.mapData;

import java.util.ArrayList;

public class EntityData {
	public int id = 0; // 热点id
	public ArrayList<Double> Xs = new ArrayList<Double>();
	public ArrayList<Double> Ys = new ArrayList<Double>();
	public String name = ""; // 热点名字
	public int x = 0; // 热点中心象素点
	public int y = 0;
	public int minX = Integer.MAX_VALUE; // 上下左右点的象素点
	public int minY = Integer.MAX_VALUE;
	public int maxX = -1;
	public int maxY = -1;
}
