package com.smile.applibrary.utils;

/**
 * 字符串工具
 */
public class StringTxtUtil {

	/**
	 * True for null, an empty or blank string, and the text "null".
	 */
	public static boolean isNULL(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}
}
