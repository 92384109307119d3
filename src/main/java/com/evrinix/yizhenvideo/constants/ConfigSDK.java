package com.evrinix.yizhenvideo.constants;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.yizhenvideo.R;

/**
 * Settings of the video module, the twin of the app's ConfigNet.
 *
 * domain and domainUrl are the base URL of the chosen environment, read from the same string
 * resources as ConfigNet (server_url_dev / server_url_sit / server_url_prd, ending with "/");
 * callers append "doctor/v1/push_video_prompt", "log/uploadLog" and so on.
 * The LeanCloud app id and key are those of the in-process IM stand-in.
 */
public class ConfigSDK {

	public enum DevType {
		DEV, SIT, PRD
	}

	private static ConfigSDK instance;

	private DevType devType = DevType.PRD;

	public String LEANCLOUD_APPID = "local-app-id";

	public String LEANCLOUD_APPKEY = "local-app-key";

	public String domain;

	public String domainUrl;

	private ConfigSDK() {
	}

	public static synchronized ConfigSDK getInstance() {
		if (instance == null) {
			instance = new ConfigSDK();
		}
		return instance;
	}

	public void setDevType(DevType type) {
		devType = type;
		int res;
		switch (type) {
			case DEV:
				res = R.string.server_url_dev;
				break;
			case SIT:
				res = R.string.server_url_sit;
				break;
			default:
				res = R.string.server_url_prd;
				break;
		}
		domain = DoctorApplication.getApp().getString(res);
		domainUrl = domain;
	}

	/** log output is on in the DEV and SIT environments */
	public boolean isDebug() {
		return devType != DevType.PRD;
	}
}
