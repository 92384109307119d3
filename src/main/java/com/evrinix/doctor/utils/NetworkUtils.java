package com.evrinix.doctor.utils;

import android.content.Context;
import android.webkit.WebSettings;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.yizhenvideo.utils.VideoDeviceInfoUtil;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * The WebView's default user agent on this device.
	 */
	public static String getUserAgent() {
		return WebSettings.getDefaultUserAgent(DoctorApplication.getApp());
	}

	/**
	 * True when there is a connected or connecting network.
	 */
	public static boolean isHaveInternet(Context context) {
		return VideoDeviceInfoUtil.isHaveInternet(context);
	}
}
