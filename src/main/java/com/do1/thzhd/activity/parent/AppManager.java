/*
 * Holds static fields shared across the app: a context reference, the singUrl string, push state
 * with its key, and flags that tell the forum and circle screens to refresh.
 */
package com.do1.thzhd.activity.parent;

import android.content.Context;

/**
 * 用于记录应用程序上下文信息及需要在上下文之间共享的变量
 */
public class AppManager {

	public final static String  NEED_SEND_LOG  = "needSendLog";
	public static Context contextManager = null;

	public static boolean needFlesh=false;
	public static String singUrl = "";

	public static boolean HAVE_PUSH = false;
	public static final String PUSH_KEY = "pushJson";

	//论坛是否需要刷新
	public static boolean needFleshForbbs = false;

	//是否需要刷新圈子
	public static boolean needFreshForCircleClass = false;

	//是否需要刷新活动圈子
	public static boolean needFreshForCircleActivity = false;
}
