/*
 * A serializable bean made only of string fields, used in two shapes: a consultation row built by
 * UserInfoListActivity, and a single reply parsed by Gson from that row's replyList JSON. Gson
 * fills fields by their Java names, so renaming a field such as Content or ReplyByType changes
 * which JSON key is read.
 */
package com.do1.thzhd.activity.law.userinfolist;

import java.io.Serializable;

/**
 * 
 * 用户信息列表实体类
 *
 */
public class InfoModel implements Serializable{

	private String id;
	private String name;
	private String CreateTime;
	private String ReplyBy;
	private String ReplyByType;
	private String Content;
	private String LawyerID;
	private String LawyerName;
	private String ConsultationID;
	private String ReplyID;
	/**
	 * Raw JSON text of the reply array, which is not parsed here. InfoChildListAdapter parses it
	 * and treats "[]" and "null" as no replies.
	 */
	private String replyList;
	/**
	 * InfoListAdapter compares this with "1", so any other value means collapsed.
	 */
	private String isExpand = "0"; // "1" 展开, "0" 收起
	
	public InfoModel(){}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsExpand() {
		return isExpand;
	}

	public void setIsExpand(String isExpand) {
		this.isExpand = isExpand;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getLawyerID() {
		return LawyerID;
	}

	public void setLawyerID(String LawyerID) {
		this.LawyerID = LawyerID;
	}

	public String getLawyerName() {
		return LawyerName;
	}

	public void setLawyerName(String LawyerName) {
		this.LawyerName = LawyerName;
	}

	public String getConsultationID() {
		return ConsultationID;
	}

	public void setConsultationID(String ConsultationID) {
		this.ConsultationID = ConsultationID;
	}

	public String getreplyList() {
		return replyList;
	}

	public void setreplyList(String replyList) {
		this.replyList = replyList;
	}

	public String getReplyID() {
		return ReplyID;
	}

	public void setReplyID(String ReplyID) {
		this.ReplyID = ReplyID;
	}

	public String getReplyByType() {
		return ReplyByType;
	}

	public void setReplyByType(String ReplyByType) {
		this.ReplyByType = ReplyByType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public String getReplyBy() {
		return ReplyBy;
	}

	public void setReplyBy(String ReplyBy) {
		this.ReplyBy = ReplyBy;
	}

}
