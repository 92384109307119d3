package com.evrinix.frame.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * True for null and for "" only; whitespace counts as content.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
