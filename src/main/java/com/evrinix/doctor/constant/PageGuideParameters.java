package com.evrinix.doctor.constant;

import com.evrinix.doctor.DoctorApplication;

/**
 * "Guide already shown" flags of the pages, kept in SharedPreferences and keyed by page name.
 */
public class PageGuideParameters {

	private static final String FILE_GUIDE = "page_guide";

	public static boolean getGuidePageData(String key) {
		return DoctorApplication.getApp().getSharedPreferences(FILE_GUIDE, 0).getBoolean(key, false);
	}

	public static void setGuidePageData(String key, boolean value) {
		DoctorApplication.getApp().getSharedPreferences(FILE_GUIDE, 0).edit()
				.putBoolean(key, value).commit();
	}
}
