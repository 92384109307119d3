package com.evrinix.yizhenvideo.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server answer envelope of the video module; the same as the app's
 * com.evrinix.doctor.bean.FamilyDoctorBean (ret, msg, the parsed JSON).
 */
public class FamilyDoctorBean extends com.evrinix.doctor.bean.FamilyDoctorBean {

	public FamilyDoctorBean() {
	}

	public FamilyDoctorBean(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
}
