package com.evrinix.frame.utils;

import com.evrinix.yizhenvideo.utils.VideoLogUtils;

/**
 * 时间格式工具类
 */
public class DateTimeUtils {

	/**
	 * Milliseconds given as text to "yyyy-MM-dd HH:mm:ss"; empty text gives "".
	 */
	public static String formatDate(String millis) {
		return VideoLogUtils.formatDate(millis);
	}
}
