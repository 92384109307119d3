/*
 * Looks up strings, formatted strings and colors through the application's Resources, so callers
 * need no Context; obj holds the format arguments.
 */
package com.evrinix.frame.utils;

import com.evrinix.doctor.DoctorApplication;

public class ResUtil {
	public static String getString(int resId, Object... obj) {
		return DoctorApplication.getApp().getResources().getString(resId,
				obj);
	}

	public static String getString(int resId) {
		return DoctorApplication.getApp().getResources().getString(resId);
	}
	
	public static int getColor(int arg) {
		return DoctorApplication.getApp().getResources().getColor(arg);
	}
}
