/*
 * A named, numbered point at x, y; both constructors set every field, the no-argument one to an
 * empty name, id 0 and the origin.
 */
package com.seltara.mapData;

public class EntityMark {
	public String name = null;
	public int id = 0;
	public int x = 0;
	public int y = 0;
	
	public EntityMark() {
		this.name = "";
		this.id = 0;
		this.x = 0;
		this.y = 0;
	}
	
	public EntityMark(int x, int y, String name, int id) {
		this.name = name;
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
