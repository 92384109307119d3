package com.evrinix.doctor.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of every server answer {"ret":int,"msg":String,"data":...}.
 * Built from the parsed JSON (ret and msg must be present), or by fastjson through the no-arg
 * constructor and setters. bean holds the answer parsed into the caller's model class.
 */
public class FamilyDoctorBean {

	private int ret;
	private String msg;
	private Object bean;
	private JSONObject jsonObject;

	public FamilyDoctorBean() {
	}

	public FamilyDoctorBean(JSONObject jsonObject) throws JSONException {
		this.jsonObject = jsonObject;
		this.ret = jsonObject.getInt("ret");
		this.msg = jsonObject.getString("msg");
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
