package com.evrinix.yizhenvideo.utils;

import android.content.Context;

/**
 * 网络连接判断
 */
public class NetworkConnectivityUtils {

    /**
     * True when a data connection or Wi-Fi is connected or connecting.
     */
    public static boolean isConnectedToNetwork(Context context) {
        return VideoDeviceInfoUtil.isHaveInternet(context);
    }
}
