package com.do1.thzhd.law.model;

/**
 * One row of an expandable list: a title, its content and whether it is expanded ("1") or not ("0").
 */
public class TestEntity {

	private String id;
	private String name;
	private String content;
	private String isExpand = "0";

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsExpand() {
		return isExpand;
	}

	public void setIsExpand(String isExpand) {
		this.isExpand = isExpand;
	}
}
