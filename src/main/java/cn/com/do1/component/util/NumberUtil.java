package cn.com.do1.component.util;

public class NumberUtil {

	/** The number a text holds, or 0 when it holds none. */
	public static int string2Int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
