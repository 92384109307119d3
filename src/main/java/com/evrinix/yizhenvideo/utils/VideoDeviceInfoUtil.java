/*
 * Static helpers that read device identifiers, network state and display metrics. Most methods
 * reach the platform through the application context held by the EvriNixVideoManager singleton,
 * and a few take a Context argument instead. Where a system value can be missing, methods fall
 * back to another source, return an empty string, or return null, depending on the method. The
 * screen-size getters share the mScreenWidth and mScreenHeight fields and rewrite both on every
 * call.
 */
package com.evrinix.yizhenvideo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evrinix.yizhenvideo.EvriNixVideoManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class VideoDeviceInfoUtil {

    /**
     * Returned by getApnProxy for three of the recognised APN names; CT_PROXY is returned for the
     * fourth.
     */
    private static final String CM_PROXY = "10.0.0.172";
    private static final String CT_PROXY = "10.0.0.200";
    /**
     * Resolved once, when the class is first used, from the manager's context. That context must
     * therefore be available before any method here runs, because the static initializer
     * dereferences it.
     */
    private static TelephonyManager tm = (TelephonyManager) EvriNixVideoManager.getInstance().getContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
    // 屏幕宽度（像素）
    private static int mScreenWidth;
    // 屏幕高度（像素）
    private static int mScreenHeight;

    /**
     * Cache of the last density read by getScreenDensity; dip2px and px2dip read the density fresh
     * instead of using this field.
     */
    private static float mDensity;

    public static String getDeviceId() {
        String id = tm.getDeviceId();
        // Treats null, an empty string and the literal text "null" as missing, and falls back to
        // the Android ID in each of those cases.
        if (id == null || "".equals(id) || "null".equals(id)) {
            id = getAndroidID();
        }
        return id;
    }

    public static String getSimSerialNumber() {
        return tm.getSimSerialNumber();
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(EvriNixVideoManager
                .getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // When Settings gives no usable value, including the literal text "null", a fixed string
        // constant is returned instead, so this method never returns null or empty.
        if (id == null || "".equals(id) || "null".equals(id)) {
            id = "9774d56d682e549c";
        }
        return id;
    }

    public static String getSerialNum() {
        String serial = "";
        // Build.SERIAL is read only from GINGERBREAD onward; older devices get an empty string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            serial = android.os.Build.SERIAL;
        }
        return serial;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getMacAddress() {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) EvriNixVideoManager
                .getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        // A missing connection info yields an empty string rather than null, matching the case
        // where the MAC address itself is empty.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }

        macAddress = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        return "";
    }

    public static String getIMSI() {
        return tm.getSubscriberId();
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static int getVersionSDKINT() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getVersionRELEASE() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getTelNum() {
        return tm.getLine1Number();
    }

    /**
     * Returns null when the context or the connectivity service is missing, and also when there is
     * no active network, so callers must null-check the result.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }

        return cm.getActiveNetworkInfo();
    }

    /**
     * Reports the shorter side of the display regardless of orientation. For example, in landscape
     * with widthPixels 1920 and heightPixels 1080, mScreenHeight becomes 1920 and mScreenWidth
     * becomes 1080, so 1080 is returned.
     */
    public static int getScreenWidth() {
        DisplayMetrics dm;
        dm = EvriNixVideoManager.getInstance().getContext().getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;

        // mScreenHeight becomes the larger of the two dimensions.
        mScreenHeight = (mScreenHeight > mScreenWidth) ? mScreenHeight
                : mScreenWidth;
        // This compares against the raw heightPixels, because mScreenHeight was just overwritten,
        // and gives the smaller of the two dimensions.
        mScreenWidth = (mScreenWidth > dm.heightPixels) ? dm.heightPixels
                : mScreenWidth;
        VideoLogUtils.d("device Info", "width=" + mScreenWidth + "hight="
                + mScreenHeight);
        return mScreenWidth;
    }

    /**
     * Reports the longer side of the display regardless of orientation, using the same max/min
     * swap as getScreenWidth; for a 1080x1920 portrait screen it returns 1920.
     */
    public static int getScreenHeight() {
        DisplayMetrics dm;
        dm = EvriNixVideoManager.getInstance().getContext().getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        // 兼容屏幕横竖切换功能
        mScreenHeight = (mScreenHeight > mScreenWidth) ? mScreenHeight
                : mScreenWidth;
        mScreenWidth = (mScreenWidth > dm.heightPixels) ? dm.heightPixels
                : mScreenWidth;
        VideoLogUtils.d("device Info", "width=" + mScreenWidth + "hight="
                + mScreenHeight);
        return mScreenHeight;
    }

    /**
     * Also stores the density in mDensity as a side effect of each call.
     */
    public static float getScreenDensity() {
        DisplayMetrics dm;
        dm = EvriNixVideoManager.getInstance().getContext().getResources().getDisplayMetrics();
        mDensity = dm.density;
        VideoLogUtils.d("device Info", "density=" + mDensity);
        return mDensity;
    }

    public static int dip2px(float dpValue) {
        DisplayMetrics dm;
        dm = EvriNixVideoManager.getInstance().getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        VideoLogUtils.d("device Info", "density=" + density);
        // Adding 0.5f before the int cast rounds to the nearest pixel for positive values. For
        // example, 10dp at density 2.75 gives 27.5, plus 0.5 is 28.0, so the result is 28.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        DisplayMetrics dm;
        dm = EvriNixVideoManager.getInstance().getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        // The inverse of dip2px with the same rounding; for example, 28px at density 2.75 gives
        // about 10.18, plus 0.5 truncates to 10.
        return (int) (pxValue / density + 0.5f);
    }

    public static int px2sp(float pxValue) {
        DisplayMetrics dm;
        dm = EvriNixVideoManager.getInstance().getContext().getResources().getDisplayMetrics();
        // Uses scaledDensity, which includes the user's font-size setting, so the result differs
        // from px2dip whenever that setting is not the default.
        float scaleDensity = dm.scaledDensity;
        return (int) (pxValue / scaleDensity + 0.5f);
    }

    /**
     * Returns the first address across all interfaces that is both non-loopback and IPv4 in
     * textual form. It returns null when none is found or when interface enumeration fails.
     */
    public static String getHostIp() {

        try {

            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
                        .hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();

                    // The IPv4 check is done on the string form, so link-local or global IPv6
                    // addresses on the same interface are skipped.
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) {
                        return ip.getHostAddress().toString();
                    }

                }
            }
        } catch (SocketException e) {

            VideoLogUtils.e("WifiPreference IpAddress---error-" + e.toString());
        }
        return null;
    }

    /**
     * Unlike getHostIp, this accepts the first non-loopback address of any family, so it can
     * return an IPv6 literal if one is listed first.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {

            VideoLogUtils.e(e);
        }
        return null;
    }

    /**
     * Returns "wifi", "wap" for the four recognised WAP APN names, otherwise the lowercased APN
     * extra info (or "mobile" when that is empty) for mobile links, and null for no connection or
     * any other network type.
     */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        // The type name is lowercased so the following comparisons do not depend on how the
        // platform capitalises it.
        String type = info.getTypeName().toLowerCase();
        if (type.equals("wifi")) {
            return type;
        } else if (type.equals("mobile")) {
            // For mobile links the APN name replaces the type; an empty APN leaves type as
            // "mobile".
            type = TextUtils.isEmpty(info.getExtraInfo()) ? type : info.getExtraInfo().toLowerCase();
            if ("cmwap".equals(type)) {
                return "wap";
            } else if ("3gwap".equals(type)) {
                return "wap";
            } else if ("uniwap".equals(type)) {
                return "wap";
            } else if ("ctwap".equals(type)) {
                // ctwap代理，无线网络可直接填写无此条
                return "wap";
            }
            // Any other mobile APN name is returned in lowercase, for example an APN "CMNET"
            // returns "cmnet".
            return type;
        } else {
            // Network types other than wifi and mobile, such as ethernet, give null just like
            // having no network.
            return null;
        }
    }

    /**
     * 获取当前移动网络APN的代理地址
     *
     * @param context
     * @return
     */
    public static String getApnProxy(Context context) {
        if (null == context) {
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return null;
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (null == ni) {
            return null;
        }

        String apn = null;
        String proxy = null;
        // Only mobile links can have a proxy; on wifi or other types the method falls through and
        // returns the still-null proxy.
        if ("mobile".equalsIgnoreCase(ni.getTypeName())) {
            apn = ni.getExtraInfo();
            if (null == apn) {
                return null;
            } else {
                VideoLogUtils.d("apn", apn);
            }

            // Matching is case-insensitive, so "CMWAP" and "cmwap" both map to CM_PROXY; an
            // unrecognised APN leaves proxy null.
            if ("cmwap".equalsIgnoreCase(apn)) {
                proxy = CM_PROXY;
            } else if ("3gwap".equalsIgnoreCase(apn)) {
                proxy = CM_PROXY;
            } else if ("uniwap".equalsIgnoreCase(apn)) {
                proxy = CM_PROXY;
            } else if ("ctwap".equalsIgnoreCase(apn)) {
                proxy = CT_PROXY;
            }
        }

        return proxy;
    }

    /**
     * 获取手机IMEI码
     */
    public static String getPhoneIMEI(Context context) {
        // Uses the passed context rather than the shared tm field, and unlike getDeviceId it has
        // no Android ID fallback: a null device id becomes an empty string.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public static String getPhoneType() {
        return android.os.Build.MODEL;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 简要说明:判断是否可以使用SD卡,当SD卡已挂载时返回true
     */
    public static boolean isCanUseSdCard() {
        try {
            // Only MEDIA_MOUNTED counts; a read-only mount such as MEDIA_MOUNTED_READ_ONLY returns
            // false.
            return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            VideoLogUtils.e(VideoDeviceInfoUtil.class, e);
            return false;
        }
    }

    /**
     * 简要说明: 判断是否有互联网连接：有数据连接或可用的Wifi时返回true
     */
    public static boolean isHaveInternet(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // A network that is still connecting is counted as available, so this can return true
            // before data actually flows.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            VideoLogUtils.e(e);
            return false;
        }
    }
}
