/*
 * Stores two identifier strings in one private SharedPreferences file and reads them back. Every
 * setter, getter and clearer reopens that file by name, so the class itself holds no state. Writes
 * use commit(), which saves synchronously before returning.
 */
package com.evrinix.yizhenvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    // 用户ID标识
    private static final String LEANCLOUD_UNIQUEID = "leancloud_uniqueId";
    private static final String JUSTALK_UNIQUEID = "justalk_uniqueid";
    // 标示
    private static final String DOCTOR_SP_NAME = "doctor_sp_name";

    public static void setLeancloudId(Context context, String clientId) {
        // commit() blocks until the edit is saved and returns only then, so the caller does not
        // race a background write.
        context.getSharedPreferences(DOCTOR_SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(LEANCLOUD_UNIQUEID, clientId).commit();
    }

    public static String getLeancloudId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                DOCTOR_SP_NAME, Context.MODE_PRIVATE);
        // Returns an empty string both when nothing was ever saved and after clearLeancloudId, so
        // callers cannot tell those two cases apart.
        return sharedPreferences.getString(LEANCLOUD_UNIQUEID, "");
    }

    public static void clearLeancloudId(Context context) {
        // The key is overwritten with an empty string rather than removed, which gives the same
        // result as an absent key when read through getLeancloudId.
        context.getSharedPreferences(DOCTOR_SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(LEANCLOUD_UNIQUEID, "").commit();
    }

    public static void saveJustalkUserName(Context context, String userName) {
        context.getSharedPreferences(DOCTOR_SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(JUSTALK_UNIQUEID, userName).commit();
    }

    public static String getJustalkUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                DOCTOR_SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(JUSTALK_UNIQUEID, "");
    }


}
