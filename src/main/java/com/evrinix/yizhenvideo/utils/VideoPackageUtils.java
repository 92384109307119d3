/*
 * Reads details of the host app's own package through Android's PackageManager: version name and
 * code, three manifest meta-data values, and the debuggable flag. The package name is read once
 * into a static field from the context held by the EvriNixVideoManager singleton. Lookups that
 * fail fall back to "", -1, 0 or false instead of throwing.
 */
package com.evrinix.yizhenvideo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinix.yizhenvideo.EvriNixVideoManager;

/**
 * 根据包名获取版本信息
 */
public class VideoPackageUtils {

    /**
     * Set when the class is first loaded, so the manager must already hold a context by then.
     */
    private static final String mPackage = EvriNixVideoManager.getInstance().getContext().getPackageName();

    /**
     * 获取版本名称
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packInfo = EvriNixVideoManager.getInstance().getContext().getPackageManager().getPackageInfo(mPackage, 0);
            // On a failed lookup this line is skipped and "" is returned.
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VideoLogUtils.e(e);
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @return 版本号，获取失败时为 -1
     */
    public static int getVersionCode() {
        int version = -1;
        try {
            PackageInfo packInfo = EvriNixVideoManager.getInstance().getContext().getPackageManager().getPackageInfo(mPackage, 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VideoLogUtils.e(e);
        }
        return version;
    }

    /**
     * 从 meta-data 读取 UMENG_APPKEY
     */
    public static String getUMengAppKey(Context mContext) {
        String key = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // If the app has no meta-data bundle, this throws inside the try and key stays "". If
            // the bundle lacks the key, getString returns null and that null is returned.
            key = bundle.getString("UMENG_APPKEY");
        } catch (Exception e) {

        }
        return key;
    }

    /**
     * 从 meta-data 读取 UMENG_CHANNEL，读取失败时返回空字符串
     */
    public static String getUmengChannel(Context mContext) {
        String key = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            key = bundle.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        // Turns both null and empty into "", so this method never returns null.
        return TextUtils.isEmpty(key) ? "" : key;
    }

    /**
     * Same lookup, using the context stored in the manager.
     */
    public static String getUmengChannel() {
        return getUmengChannel(EvriNixVideoManager.getInstance().getContext());
    }

    /**
     * 从 meta-data 读取 TEST_CODE
     */
    public static int getTestCode(Context mContext) {
        int code = 0;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // getInt gives 0 when the key is absent, the same value used for a failed lookup.
            code = bundle.getInt("TEST_CODE");
        } catch (Exception e) {

        }
        return code;
    }


    public static boolean debuggableApp() {
        try {
            ApplicationInfo info = EvriNixVideoManager.getInstance().getContext().getApplicationInfo();
            // Checks the FLAG_DEBUGGABLE bit in the app's flags.
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
