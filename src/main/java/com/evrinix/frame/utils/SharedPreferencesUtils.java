/*
 * Stores app state in three private preference files. "user_info" holds the phone number, a file
 * named after START_NUM_COUNT holds the launch counter, and "doctor_start" holds the doctor info
 * JSON, the update-check JSON and the offline flag. Getters fall back to "", 0 or false when a
 * value was never stored.
 */
package com.evrinix.frame.utils;

import android.content.Context;

import com.evrinix.doctor.DoctorApplication;

public class SharedPreferencesUtils {
    private static final String START_NUM_COUNT = "start_num_count";
    private static final String USER_PHONE = "user_phone";
    private static final String DOCTORINFO_JSON="doctorinfo_json";
    public static final String OFFLINE_STATUS="offline_status";
    private static final String CORD_URL="cord_url";
    private static final String CHECK_UPDATE="check_update"; //版本更新

    private static final String USERINFO_FILENAME = "user_info";
    private static final String FILE_START = "doctor_start";

    public static void setUserPhone(Context context, String value){
        // commit() writes synchronously on the calling thread.
        context.getSharedPreferences(USERINFO_FILENAME, Context.MODE_PRIVATE).edit().
                putString(USER_PHONE, value).commit();

    }
    public static String getUserPhone(Context context){
        return context.getSharedPreferences(USERINFO_FILENAME, Context.MODE_PRIVATE).getString(USER_PHONE, "");
    }

    public static void setStartNumCount(Context context, int value){
        context.getSharedPreferences(START_NUM_COUNT, Context.MODE_PRIVATE).edit().
                putInt(START_NUM_COUNT, value).commit();

    }
    public static int getStartNumCount(Context context){
        return context.getSharedPreferences(START_NUM_COUNT, Context.MODE_PRIVATE).getInt(START_NUM_COUNT, 0);
    }

    public static void saveDoctorInfoJson(Context context, String value){
        context.getSharedPreferences(FILE_START, Context.MODE_PRIVATE).edit().
                putString(DOCTORINFO_JSON, value).commit();
    }

    public static String getDoctorinfoJson(Context context){
        // Kept in "doctor_start", so clearSharedPreferences resets it to "".
        return context.getSharedPreferences(FILE_START, Context.MODE_PRIVATE).getString(DOCTORINFO_JSON, "");
    }

    /**
     * 保存版本更新JSON数据
     * @param value
     */
    public static void saveCheckUpdateJSON(String value){
        DoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE).edit().
                putString(CHECK_UPDATE, value).commit();
    }
    /**
     * 获取版本更新JSON
     * @return
     */
    public static String getCheckUpdateJson(){
       // Returns "" until saveCheckUpdateJSON has run, and again after clearSharedPreferences.
       return DoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE).getString(CHECK_UPDATE, "");
    }

    public static void guideLogic(){
        int startCount = getStartNumCount(DoctorApplication.getApp());
        // Counts only the first launch: 0 becomes 1, and from 1 on nothing changes. A stored count
        // of 1 therefore means the app has been opened before.
        if (startCount < 1){// 未打开
            setStartNumCount(DoctorApplication.getApp(), startCount + 1);
        }
    }

    public static void clearSharedPreferences(Context context){
        // Clears only "doctor_start", meaning the doctor info, update JSON and offline flag; the
        // phone number and launch count survive.
        context.getSharedPreferences(FILE_START, Context.MODE_PRIVATE).edit().
                clear().commit();

    }

    public static void saveOfflineStatus(boolean status){
        DoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE).edit().
                putBoolean(OFFLINE_STATUS, status).commit();
    }

    public static boolean getOfflineStatus(){
        return DoctorApplication.getApp().getSharedPreferences(FILE_START, Context.MODE_PRIVATE).getBoolean(OFFLINE_STATUS, false);
    }

}
