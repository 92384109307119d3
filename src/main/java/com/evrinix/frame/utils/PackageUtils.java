/*
 * Reads version details, manifest meta-data and the debuggable flag of the running app from the
 * PackageManager, returning defaults instead of throwing. Methods without a Context parameter use
 * DoctorApplication.getApp(). The package name is fetched once, when the class is first loaded.
 */
package com.evrinix.frame.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.evrinix.doctor.DoctorApplication;

/**
 * use for:获取应用程序信息
 */
public class PackageUtils {
	
	private static final String mPackage = DoctorApplication.getApp().getPackageName();
	
	/**
	 * 获取应用版本名
	 * @return
	 */
	public static String getVersionName(){
		String versionName = "";
		try {
			versionName = DoctorApplication.getApp().getPackageManager().getPackageInfo(
					mPackage, 0).versionName;
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return versionName;
	}
	
	/**
	 * 获取应用版本号
	 * @return
	 */
	public static int getVersionCode(){
		int versionCode = -1;
		try {
			versionCode = DoctorApplication.getApp().getPackageManager().getPackageInfo(
					mPackage, 0).versionCode;
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return versionCode;
	}
	
	/**
	 * 获取友盟AppKey
	 * @return
	 */
	public static String getUMengAppKey(Context ctx) {
		String uMengAppKey = "";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, including an app with no meta-data where metaData is null, leaves the
			// empty string. A missing key gives null from getString, and unlike getUmengChannel
			// this method does not turn it into "".
			uMengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
		} catch (Exception e) {
		}
		return uMengAppKey;
	}
	
	/**
	 * 获取友盟渠道号
	 * @return
	 */
	public static String getUmengChannel(Context ctx) {
		String umengChannel = "";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
		}
		// Null and empty both become the empty string.
		return TextUtils.isEmpty(umengChannel) ? "" : umengChannel;
	}
	
	/**
	 * 获取友盟渠道号
	 * @return
	 */
	public static String getUmengChannel(){
		return getUmengChannel(DoctorApplication.getApp());
	}
	
	/**
	 * 获取测试代码
	 * @return
	 */
	public static int getTestCode(Context ctx) {
		int testCode = 0;
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key gives the Bundle default of 0.
			testCode = appInfo.metaData.getInt("TEST_CODE");
		} catch (Exception e) {
		}
		return testCode;
	}
	
	/**
	 * 是否是debug版本
	 * @return
	 */
	public static boolean debuggableApp() {
		boolean debuggable = false;
		try {
			ApplicationInfo info = DoctorApplication.getApp().getApplicationInfo();
			// Tests the FLAG_DEBUGGABLE bit of the installed app's flags, which the manifest's
			// debuggable attribute sets.
			if((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				debuggable = true;

		} catch (Exception e){
			e.printStackTrace();
		}
		return debuggable;
	}
}
