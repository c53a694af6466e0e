package com.do1.thzhd.activity.common;

import com.do1.thzhd.util.Entryption;

import org.json.JSONObject;

/**
 * Reads a party-service reply ({code, desc, data}, Entryption-encoded) for the circle lists.
 */
public class ZhdjBaseDataParser {

	protected String reply;

	public void setReply(String reply) {
		this.reply = reply;
	}

	/** The reply's data node (a JSONObject for the circle lists). */
	public Object getAvalibelData() throws Exception {
		return new JSONObject(Entryption.decode(reply)).get("data");
	}
}
