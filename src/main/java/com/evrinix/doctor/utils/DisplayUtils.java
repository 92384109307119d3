package com.evrinix.doctor.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算工具类
 */
public class DisplayUtils {

	/**
	 * dp to pixels for the screen density of the context, rounded to the nearest pixel.
	 */
	public static int dipTopx(float dpValue, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
