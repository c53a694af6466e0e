/*
 * Holds one Android Context in a public static field shared program-wide.
 */
package cn.com.do1.component.util;

import android.content.Context;

/**
 * 定义全局变量
 */
public class Constans {
	
	/**
	 * Stays null until assigned, so reads before that assignment get null.
	 */
	public static Context context;
}
