package com.evrinix.doctor.constant;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.bean.CheckUpdateBean;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.frame.utils.SharedPreferencesUtils;

/**
 * In-memory session of the logged-in doctor.
 */
public class GlobalParameters {

	private static GlobalParameters instance;

	/** login / main data; null before login and after logout */
	private HomeDataBean mHomeDataBean;

	/** callId of the H5 getPicture call waiting for the uploaded image */
	private String picCallId;

	private GlobalParameters() {
	}

	public static synchronized GlobalParameters getInstance() {
		if (instance == null) {
			instance = new GlobalParameters();
		}
		return instance;
	}

	public HomeDataBean getmHomeDataBean() {
		return mHomeDataBean;
	}

	public void setmHomeDataBean(HomeDataBean mHomeDataBean) {
		this.mHomeDataBean = mHomeDataBean;
	}

	/**
	 * data.doctor.doctor_id of the login data, or "" when no doctor is logged in.
	 */
	public String getDoctorId() {
		if (mHomeDataBean != null && mHomeDataBean.getData() != null
				&& mHomeDataBean.getData().getDoctor() != null
				&& mHomeDataBean.getData().getDoctor().getDoctorId() != null) {
			return mHomeDataBean.getData().getDoctor().getDoctorId();
		}
		return "";
	}

	public String getPicCallId() {
		return picCallId;
	}

	public void setPicCallId(String picCallId) {
		this.picCallId = picCallId;
	}

	/**
	 * The app does not locate the doctor: no city is known.
	 */
	public String getLocationCity() {
		return "";
	}

	/**
	 * The app does not locate the doctor: no province is known.
	 */
	public String getLocationProvince() {
		return "";
	}

	/**
	 * The update data of the last ret 2222 answer (saved by CommonNetHelper), or null if none
	 * is saved.
	 */
	public CheckUpdateBean getmCheckUpdate() {
		String json = SharedPreferencesUtils.getCheckUpdateJson();
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JSON.parseObject(json, CheckUpdateBean.class);
	}
}
