/*
 * Holds a server reply that fastjson parses: a ret code, a message and a Data object, which in
 * turn nests a Doctor. Each @JSONField annotation binds a snake_case JSON key to a camelCase
 * field. Fields without one, such as ret, msg, doctor, hostpital and title, bind under their own
 * names. Every scalar inside Data and Doctor is kept as a String, so callers must parse any number
 * or flag and handle null.
 */
package com.evrinix.doctor.ui.home.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class HomeDataBean  {

	private int ret;
	private String msg;
	private Data data;
	public void setRet(int ret) {
		this.ret = ret;
	}
	public int getRet() {
		return ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}

	public void setData(Data data) {
		this.data = data;
	}
	public Data getData() {
		return data;
	}

	/**
	 * Payload of the reply. HomeMenuFragment reads getDoctor() from it to show the doctor's name
	 * and face.
	 */
	public static class Data{
        
		/**
		 * The annotation's name, not the field's name, is the JSON key that is read and written,
		 * so changing that string changes which key fills the field.
		 */
		@JSONField(name = "cord_url")
		private String cordUrl;
		@JSONField(name = "access_token")
		private String accessToken;
		private Doctor doctor;
		@JSONField(name = "is_perfect")
		private String isPerfect;
		/**
		 * Kept as text even though the key reads like a percentage, so callers must parse it and
		 * handle null or non-numeric values.
		 */
		@JSONField(name = "doctor_good_percent")
		private String doctorGoodPercent;
		@JSONField(name = "done_diagnosis_num")
		private String doneDiagnosisNum;
		@JSONField(name = "orders_percent")
		private String ordersPercent;
		@JSONField(name = "im_id")
		private String imId;
		public String getImId() {
			return imId;
		}
		public void setImId(String imId) {
			this.imId = imId;
		}
		
		
		public String getCordUrl() {
			return cordUrl;
		}
		public void setCordUrl(String cordUrl) {
			this.cordUrl = cordUrl;
		}
		public String getAccessToken() {
			return accessToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		
		
		public void setDoctor(Doctor doctor) {
			this.doctor = doctor;
		}
		public Doctor getDoctor() {
			return doctor;
		}

		public void setIsPerfect(String isPerfect) {
			this.isPerfect = isPerfect;
		}
		public String getIsPerfect() {
			return isPerfect;
		}
		public void setDoneDiagnosisNum(String doneDiagnosisNum) {
			this.doneDiagnosisNum = doneDiagnosisNum;
		}
		public String getDoneDiagnosisNum() {
			return doneDiagnosisNum;
		}
		public void setOrdersPercent(String ordersPercent) {
			this.ordersPercent = ordersPercent;
		}
		public String getOrdersPercent() {
			return ordersPercent;
		}

		public void setDoctorGoodPercent(String doctorGoodPercent) {
			this.doctorGoodPercent = doctorGoodPercent;
		}
		public String getDoctorGoodPercent() {
			return doctorGoodPercent;
		}
		
	}
	
	/**
	 * Doctor profile nested in Data. HomeMenuFragment prefixes face with the image host URL before
	 * loading it.
	 */
	public static class Doctor{
		@JSONField(name = "doctor_id")
		private String doctorId;
		@JSONField(name = "doctor_name")
		private String doctorName;
		@JSONField(name = "check_status")
		private String checkStatus;
		/**
		 * Has no annotation, so the JSON key is the field's own spelling, hostpital, as it stands.
		 */
		private String hostpital;
		private String department;
		private String title;
		private String face;
		@JSONField(name = "service_type")
		private String serviceType;
		/**
		 * Backs two accessor pairs, getIsInside/setIsInside and getIs_inside/setIs_inside, so a
		 * write through either setter replaces the one stored value.
		 */
		@JSONField(name = "is_inside")
		private String isInside;
		/**
		 * The annotation repeats the field's own name, so the key is the same with or without it.
		 */
		@JSONField(name = "personal_invit_code")
		private String personal_invit_code;
		@JSONField(name = "is_real_name")
		private String is_real_name;
		@JSONField(name = "accept_status")
		private String acceptStatus;
		@JSONField(name = "accept_type")
		private String acceptType;
		public String getDoctorId() {
			return doctorId;
		}
		public void setDoctorId(String doctorId) {
			this.doctorId = doctorId;
		}
		/**
		 * Same value as getIsInside: both name the one is_inside key.
		 */
		public String getIs_inside() {
			return isInside;
		}
		public void setIs_inside(String is_inside) {
			this.isInside = is_inside;
		}
		public String getIs_real_name() {
			return is_real_name;
		}
		public void setIs_real_name(String is_real_name) {
			this.is_real_name = is_real_name;
		}
		
		public String getPersonal_invit_code() {
			return personal_invit_code;
		}
		public void setPersonal_invit_code(String personal_invit_code) {
			this.personal_invit_code = personal_invit_code;
		}
		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}
		public String getDoctorName() {
			return doctorName;
		}

		public void setCheckStatus(String checkStatus) {
			this.checkStatus = checkStatus;
		}
		public String getCheckStatus() {
			return checkStatus;
		}
		public void setHostpital(String hostpital) {
			this.hostpital = hostpital;
		}
		public String getHostpital() {
			return hostpital;
		}
		public void setDepartment(String department) {
			this.department = department;
		}
		public String getDepartment() {
			return department;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public void setFace(String face) {
			this.face = face;
		}
		public String getFace() {
			return face;
		}
		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}
		public String getServiceType() {
			return serviceType;
		}
		public String getIsInside() {
			return isInside;
		}
		public void setIsInside(String isInside) {
			this.isInside = isInside;
		}
		public String getAcceptStatus() {
			return acceptStatus;
		}
		public void setAcceptStatus(String acceptStatus) {
			this.acceptStatus = acceptStatus;
		}
		public String getAcceptType() {
			return acceptType;
		}
		public void setAcceptType(String acceptType) {
			this.acceptType = acceptType;
		}

		
	}

	
}
