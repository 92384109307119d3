/*
 * Uploads the SDK's local text log as a multipart POST to the configured domain's log/uploadLog
 * endpoint, and deletes the file once the server answers with ret 1. sendLog builds the form
 * fields and the file part, hands the request to the shared Volley queue and returns at once; the
 * result arrives later on the listener callbacks.
 */
package com.evrinix.yizhenvideo.core.log;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.yizhenvideo.constants.ConfigSDK;
import com.evrinix.yizhenvideo.core.FamilyDoctorBean;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.doctor.ui.account.fileupload.MultipartDoctorRequest;
import com.evrinix.doctor.ui.account.fileupload.MultipartRequestParams;
import com.evrinix.yizhenvideo.utils.VideoFileUtil;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LogUpLoad {
	public static final String TAG = "LogUpLoad";
	public static final String CONTENT_TYPE = "text/plain";

	public static void sendLog(final String response) {
		MultipartRequestParams fileParam = new MultipartRequestParams();
		String userId = "";
		// The upload happens only when userId is non-empty; otherwise the call just logs and sends
		// nothing.
		if (!TextUtils.isEmpty(userId)) {
			String phone = "phone";
			fileParam.put("uid", "");
			fileParam.put("phone", phone);
			fileParam.put("plat", "user");
			fileParam.put("os", "android");
			// Checking existence first lets a missing file exit with a log line instead of through
			// the exception path below.
			if (!VideoFileUtil.fileIsExists("/sdcard/FamliyDoctor/doctorsdk/",
					"videofamliysdklog.txt")) {
				VideoLogUtils.e(TAG, "file not exist");
				return;
			}
			File file = new File("/sdcard/FamliyDoctor/doctorsdk/videofamliysdklog.txt");
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				VideoLogUtils.e(TAG, "FileNotFoundException  ----");
				e.printStackTrace();
				return;
			}
			// The file goes under the field name file as text/plain, with the full path passed as
			// its file name.
			fileParam.put("file", inputStream, "/sdcard/FamliyDoctor/doctorsdk/videofamliysdklog.txt",
					CONTENT_TYPE);
			MultipartDoctorRequest uploadHeadRequest = new MultipartDoctorRequest(
					ConfigSDK.getInstance().domainUrl + "log/uploadLog",
					fileParam, new Response.Listener<Object>() {

						@Override
						public void onResponse(Object result) {
							if (result != null) {
								String response = result.toString();
								VideoLogUtils.e(TAG, "respone =" + response);
								FamilyDoctorBean bean = JSON.parseObject(
										response, FamilyDoctorBean.class);
								// Concatenating ret with an empty string makes the comparison work
								// whether getRet yields a number or a string; any other ret leaves
								// the log file in place.
								if ("1".equals("" + bean.getRet())) {
									VideoLogUtils.e(TAG, "upload log success");
									File file = new File("/sdcard/FamliyDoctor/doctorsdk/videofamliysdklog.txt");
									file.delete();
								}

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VideoLogUtils.e(TAG, "upload log fial");
						}
					});
			// The request is queued under the tag uploadlog, and sendLog returns without waiting
			// for it.
			VolleyRequestController.getInstance(EvriNixVideoManager.getInstance().getContext()).addToRequestQueue(
					uploadHeadRequest, "uploadlog",false);
		} else {
			VideoLogUtils.e(TAG, "user no login-----");
		}
	}
}
