/*
 * Holds one organisation: its id, rank (orderValue), branch id, name, x and y position, a file
 * address and its score (competeValue). Each field has a plain getter and setter. The ints start
 * at 0 and the strings at null until set.
 */
package com.seltara.bean;

/** One organisation of the layer server's list (OrganizeData, PartyData): its place on the map and its score. */
public class Organize {

	/**
	 * OrgnizeAdapter returns this value as the row id.
	 */
	private int id;
	private int orderValue;
	private String branchId;
	private String name;
	private int x;
	private int y;
	private String fileUrl;
	private int competeValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderValue() {
		return orderValue;
	}

	public void setOrderValue(int orderValue) {
		this.orderValue = orderValue;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getCompeteValue() {
		return competeValue;
	}

	public void setCompeteValue(int competeValue) {
		this.competeValue = competeValue;
	}
}
