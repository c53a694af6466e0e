/*
 * Holds the signed-in user's fields in one shared object, each starting as "" (or "0" for
 * is_can_test) until a setter fills it. reset() swaps in a new object instead of clearing this
 * one.
 */
package com.do1.thzhd.info;

/**
 * The signed-in user, as the sign-in reply describes them; empty until someone signs in.
 */
public class UserInfo {

	/**
	 * reset() replaces this object. Callers that kept the result of an earlier getInstance() go on
	 * reading the old object's fields.
	 */
	private static UserInfo instance = new UserInfo();

	private String userId = "";
	private String userName = "";
	private String name = "";
	private String branchId = "";
	private String IDcard = "";
	private String mobile = "";
	private String is_can_test = "0";

	public static UserInfo getInstance() {
		return instance;
	}

	/** Forgets the user (a fresh start of the app). */
	public static void reset() {
		instance = new UserInfo();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getIDcard() {
		return IDcard;
	}

	public void setIDcard(String IDcard) {
		this.IDcard = IDcard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIs_can_test() {
		return is_can_test;
	}

	public void setIs_can_test(String is_can_test) {
		this.is_can_test = is_can_test;
	}

	@Override
	public String toString() {
		// Every field except IDcard appears in this text.
		return "UserInfo{userId=" + userId + ", userName=" + userName + ", name=" + name + ", branchId=" + branchId
				+ ", mobile=" + mobile + ", is_can_test=" + is_can_test + "}";
	}
}
