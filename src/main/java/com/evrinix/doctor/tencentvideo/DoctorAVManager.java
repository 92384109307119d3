/*
 * Acts as a process-wide singleton that forwards video-call and inquiry events to the listener
 * currently registered, and fetches video setup data from the server. cancelVideo, receiverVideo
 * and updateInquery each forward only when a listener is set, so events that arrive before
 * registration are dropped. sendAVInfoRequest posts an empty parameter map to the video
 * registration URL. When the reply has a ret of 1 and a non-empty data.vedio_info string, that
 * string is passed to initTencentSdk, which only logs it.
 */
package com.evrinix.doctor.tencentvideo;

import android.text.TextUtils;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.tencentvideo.bean.TencentInitParameters;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorAVManager {

	private static final String VIDEO = "video";
	private static final String TAG = "AVManager";

	private static final String VIDEO_CANCEL = "video_cancel";
	public static final String VIDEO_STATUS_CALLING = "calling";
	public static final String VIDEO_STATUS_START = "start";
	public static final String VIDEO_STATUS_CLOSE = "close";

	public static final String TENCENT_INIT_ERROR = "com.evrinix.familydoctor.DoctorError";
	/**
	 * Only one cancel listener is held, so registering another replaces the previous one.
	 */
	private CancelVideo mCancelListener = null;
	private IMInqueryListener mInqueryListener = null;
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static volatile DoctorAVManager instance = new DoctorAVManager();

	private DoctorAVManager() {

	}

	public void setmCancelListener(CancelVideo cancelListener) {
		mCancelListener = cancelListener;
	}

	public static DoctorAVManager getInstance() {
		return instance;
	}

	public void setIMInqueryListener(IMInqueryListener listener) {
		this.mInqueryListener = listener;
	}

	public void updateInquery(MyDiagnosisListBean.InqueryList inqueryList) {
		if (mInqueryListener != null) {
			mInqueryListener.onUpdate(inqueryList);

		}
	}

	public void sendAVInfoRequest() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		CommonNetHelper commonNetHelper = new CommonNetHelper(
				ConfigNet.getInstance().videoRegister,
				new CommonNetHelper.SuccessListener() {
					@Override
					public void responseData(FamilyDoctorBean bean) {
						// A null bean or any ret other than 1 is ignored without logging.
						if (bean != null && bean.getRet() == 1) {
							JSONObject jsonObj = bean.getJsonObject();
							try {
								// Throws JSONException when either data or vedio_info is absent,
								// and the catch below logs it.
								final String data = jsonObj
										.getJSONObject("data").getString(
												"vedio_info");
								LogUtils.e(data);
								if (!TextUtils.isEmpty(data)) {
									initTencentSdk(data);
								} else {
									LogUtils.e(TAG, "sendAVInfoRequest data =null");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LogUtils.e(TAG,"sendAVInfoRequest data JSONException");
							}
						}
					}

				},
				new CommonNetHelper.ErrorListener() {

					@Override
					public void responseErrorData(Object model) {
						LogUtils.e(TAG, "sendAVInfoRequest----error");
					}
				});
		commonNetHelper.setModel(TencentInitParameters.class);
		commonNetHelper.setMap(params);
		commonNetHelper.setUseSimulation(false);
		commonNetHelper.setSimulationFilePath("initTencent.json");
		// Uses the application object rather than an Activity, and passes this manager as the
		// second argument.
		VolleyRequestController.getInstance(DoctorApplication.getApp())
				.sendRequest(commonNetHelper, this);
	}

	public void initTencentSdk(String data) {
		LogUtils.e(TAG, "initTencentSdk----"+data);
	}

	/**
	 * Forwards to the registered CancelVideo listener, and does nothing when none is set.
	 */
	public void cancelVideo() {
		if (mCancelListener != null) {
			mCancelListener.cancelVideo();
		}
	}

	public void receiverVideo() {
		if (mCancelListener != null) {
			mCancelListener.receiverVideo();
		}
	}

	public interface CancelVideo {
		void cancelVideo();

		void receiverVideo();
	}

	public interface IMInqueryListener {
		void onUpdate(MyDiagnosisListBean.InqueryList inqueryList);
	}
}
