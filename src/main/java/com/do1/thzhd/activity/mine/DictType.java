package com.do1.thzhd.activity.mine;

/**
 * One entry of a dictionary list (the education levels of the application form): an id and the
 * text the spinner shows.
 */
public class DictType {
	private int id;
	private String text;

	public DictType(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** ArrayAdapter shows toString(). */
	@Override
	public String toString() {
		return text;
	}
}
