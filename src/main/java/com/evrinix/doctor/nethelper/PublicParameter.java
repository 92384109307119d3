/*
 * Builds a new map of the common request fields: access token, app version code and name, OS name
 * and release, device brand, device id and channel.
 */
package com.evrinix.doctor.nethelper;

import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.frame.utils.DeviceInfoUtil;
import com.evrinix.frame.utils.PackageUtils;

import java.util.HashMap;

/**
 * 每个接口都需要传的公共参数
 */
public class PublicParameter {

    public static HashMap<String, Object> getPublicParams() {
        HashMap<String, Object> map = new HashMap<>();

        // Without home data the token is still sent, as an empty string, rather than left out.
        if (GlobalParameters.getInstance().getmHomeDataBean()!=null) {
            map.put("access_token", GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
        } else {
            map.put("access_token","");
        }
        // Appending the empty string turns each value into a String, and a null value becomes the
        // text null.
        map.put("app_version", PackageUtils.getVersionCode() + "");
        map.put("system", "android");
        map.put("system_version", DeviceInfoUtil.getVersionRELEASE() + "");
        map.put("phone_model", DeviceInfoUtil.getBrand() + "");
        map.put("meid", DeviceInfoUtil.getDeviceId() + "");
        map.put("p_version", PackageUtils.getVersionName() + "");
        map.put("channel", PackageUtils.getUmengChannel());
        return map;
    }
}
