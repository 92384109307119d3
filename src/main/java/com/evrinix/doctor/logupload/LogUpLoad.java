/*
 * Uploads the local log file as a multipart POST and deletes it once the server reports success.
 * sendLog first requires the home data bean to be set, then fills uid, phone, plat and os fields
 * plus an open stream on the file, and queues the request through the shared Volley controller.
 * The response arrives later in the listener, and only a parsed ret of 1 removes the file, so a
 * failed or rejected upload leaves the log in place for a later call.
 */
package com.evrinix.doctor.logupload;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.ui.account.fileupload.MultipartDoctorRequest;
import com.evrinix.doctor.ui.account.fileupload.MultipartRequestParams;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.FileUtil;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 日志上传
 */
public class LogUpLoad {

    public static final String TAG = "LogUpLoad";

    public static final String CONTENT_TYPE = "text/plain";

    public static void sendLog() {

        MultipartRequestParams params = new MultipartRequestParams();
        // A null home data bean is treated as not logged in: nothing is sent and only a log line
        // is written.
        if (GlobalParameters.getInstance().getmHomeDataBean() != null) {

            params.put("uid", GlobalParameters.getInstance().getDoctorId());
            String phone = SharedPreferencesUtils.getUserPhone(DoctorApplication.getApp());

            // An empty or null stored phone is replaced with literal text, so the phone field is
            // put in both branches.
            if (TextUtils.isEmpty(phone)) {
                params.put("phone", "no phone");
            } else {
                params.put("phone", phone);
            }

            params.put("plat", "doctor");
            params.put("os", "android");

            // Checked before opening the stream; a missing file ends the call without building a
            // request.
            if(!FileUtil.fileIsExists("/sdcard/evrinix/doctor/", "videodoctorlog.txt")){
                LogUtils.e(TAG, "file not exist");
                return;
            }

            File file = new File("/sdcard/evrinix/doctor/videodoctorlog.txt");
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LogUtils.e(TAG, "FileNotFoundException  ----");
                e.printStackTrace();
                return;
            }

            params.put("file", fis, "/sdcard/evrinix/doctor/videodoctorlog.txt", CONTENT_TYPE);

            MultipartDoctorRequest mr = new MultipartDoctorRequest(ConfigNet.getInstance().domainLogUrl + "log/uploadLog",
                    params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    if (response != null) {
                        String body = response.toString();

                        LogUtils.e(TAG, "respone =" + body);

                        // Only ret equal to 1 counts as success; any other value keeps the file on
                        // disk.
                        FamilyDoctorBean familyDoctorBean = JSON.parseObject(body, FamilyDoctorBean.class);
                        if (1 == familyDoctorBean.getRet()) {
                            LogUtils.e(TAG, "upload log success");
                            File logfile = new File("/sdcard/evrinix/doctor/videodoctorlog.txt");
                            logfile.delete();

                        }
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(TAG, "upload log fial");
                }
            });

            // Queued under the tag uploadlog; sendLog returns before the upload finishes.
            VolleyRequestController.getInstance(DoctorApplication.getApp()).addToRequestQueue(mr, "uploadlog", false);

        } else {
            LogUtils.e(TAG, "user no login-----");
        }
    }
}
