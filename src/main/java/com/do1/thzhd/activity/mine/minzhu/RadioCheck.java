package com.do1.thzhd.activity.mine.minzhu;

import java.util.List;

/**
 * One appraisal row: the body being appraised (content), its four option texts, and the answer
 * chosen so far (one of answers, or null).
 */
public class RadioCheck {
	public static String[] answers = {"A", "B", "C", "D"};

	private String content;
	private List<String> options;
	private Object itemID;
	private String answer;

	public RadioCheck(Object itemID, String content, List<String> options) {
		this.itemID = itemID;
		this.content = content;
		this.options = options;
	}

	public String getContent() {
		return content;
	}

	public List<String> getOptions() {
		return options;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Object getItemID() {
		return itemID;
	}
}
