/*
 * Tells whether a string is null or contains nothing once trimmed.
 */
package com.do1.thzhd.util;

public class ValidUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
