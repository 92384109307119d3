package com.evrinix.frame.utils;

import com.evrinix.yizhenvideo.utils.VideoDeviceInfoUtil;

/**
 * 设备信息工具类. The video module's VideoDeviceInfoUtil does the work; it reads the context set
 * with EvriNixVideoManager.setmContext, which DoctorApplication does at start.
 */
public class DeviceInfoUtil {

	public static String getVersionRELEASE() {
		return VideoDeviceInfoUtil.getVersionRELEASE();
	}

	public static String getBrand() {
		return VideoDeviceInfoUtil.getBrand();
	}

	public static String getDeviceId() {
		return VideoDeviceInfoUtil.getDeviceId();
	}

	/**
	 * The longer side of the screen in pixels, whatever the orientation.
	 */
	public static int getScreenHeight() {
		return VideoDeviceInfoUtil.getScreenHeight();
	}

	public static int dip2px(float dpValue) {
		return VideoDeviceInfoUtil.dip2px(dpValue);
	}
}
