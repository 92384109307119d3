/*
 * Holds a page of consultation orders. Data carries the page count, the in-progress count and a
 * list of entries, each pairing an inquery record with its patient and a countdown window.
 * Everything is bound by field name. Codes and timestamps are kept as text, so readers parse or
 * compare strings; only total_page is an int. Missing keys leave objects and lists null.
 */
package com.evrinix.doctor.ui.home.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊单列表(myDiagnosilListUrl)返回数据，首页待处理诊单和我的诊单共用。
 * JSON 键就是字段名：{ret, msg, data:{total_page, total_doing, inquery_list:[{inquery:{...}, patient:{...}, beginTimestamp, endTimestamp}]}}。
 */
public class MyDiagnosisListBean extends CommonBean {

	/**
	 * Null when the response has no data object.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * total_doing 是进行中的诊单数（字符串）。
	 */
	public static class Data {

		/**
		 * Null if absent, and an empty list for an empty array.
		 */
		private ArrayList<InqueryList> inquery_list;
		/**
		 * An int, so a missing key reads as 0.
		 */
		private int total_page;
		/**
		 * Text, so using it as a number needs Integer.parseInt, which throws on null or on text
		 * that is not digits.
		 */
		private String total_doing;

		public ArrayList<InqueryList> getInquery_list() {
			return inquery_list;
		}

		public void setInquery_list(ArrayList<InqueryList> inquery_list) {
			this.inquery_list = inquery_list;
		}

		public int getTotal_page() {
			return total_page;
		}

		public void setTotal_page(int total_page) {
			this.total_page = total_page;
		}

		public String getTotal_doing() {
			return total_doing;
		}

		public void setTotal_doing(String total_doing) {
			this.total_doing = total_doing;
		}
	}

	/**
	 * beginTimestamp、endTimestamp 是倒计时的起止时间（毫秒数字符串）。
	 */
	public static class InqueryList {

		/**
		 * Null if the entry lacks the inquery object; patient can be missing on its own.
		 */
		private Inquery inquery;
		private Patient patient;
		/**
		 * Millisecond text, so parse it with Long.parseLong before subtracting. For example, end
		 * "90000" minus begin "30000" gives 60000 ms, one minute.
		 */
		private String beginTimestamp;
		private String endTimestamp;

		public Inquery getInquery() {
			return inquery;
		}

		public void setInquery(Inquery inquery) {
			this.inquery = inquery;
		}

		public Patient getPatient() {
			return patient;
		}

		public void setPatient(Patient patient) {
			this.patient = patient;
		}

		public String getBeginTimestamp() {
			return beginTimestamp;
		}

		public void setBeginTimestamp(String beginTimestamp) {
			this.beginTimestamp = beginTimestamp;
		}

		public String getEndTimestamp() {
			return endTimestamp;
		}

		public void setEndTimestamp(String endTimestamp) {
			this.endTimestamp = endTimestamp;
		}
	}

	/**
	 * serviceType 为 M/V/P；finish_flag 为 N(待接)/D(进行中)/Y(完成)/C(取消)；
	 * isCanRefuse、isNeedCountDown 为 "1" 时可拒单、显示倒计时；photos 是图片完整地址。
	 */
	public static class Inquery {

		private String inquery_id;
		private String room_id;
		/**
		 * One letter as text; compare it with equals.
		 */
		private String serviceType;
		private String create_time;
		private String self_desc;
		/**
		 * Null when the key is absent; each entry is a full image address, so it can go to the
		 * loader unchanged.
		 */
		private List<String> photos;
		/**
		 * Compared as "1".equals(value), any value other than "1", including null, means refusal
		 * is not offered.
		 */
		private String isCanRefuse;
		/**
		 * A single-letter state code; compare it with equals rather than ==.
		 */
		private String finish_flag;
		private String isNeedCountDown;
		private String guest_department;

		public String getInquery_id() {
			return inquery_id;
		}

		public void setInquery_id(String inquery_id) {
			this.inquery_id = inquery_id;
		}

		public String getRoom_id() {
			return room_id;
		}

		public void setRoom_id(String room_id) {
			this.room_id = room_id;
		}

		public String getServiceType() {
			return serviceType;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getSelf_desc() {
			return self_desc;
		}

		public void setSelf_desc(String self_desc) {
			this.self_desc = self_desc;
		}

		public List<String> getPhotos() {
			return photos;
		}

		public void setPhotos(List<String> photos) {
			this.photos = photos;
		}

		public String getIsCanRefuse() {
			return isCanRefuse;
		}

		public void setIsCanRefuse(String isCanRefuse) {
			this.isCanRefuse = isCanRefuse;
		}

		public String getFinish_flag() {
			return finish_flag;
		}

		public void setFinish_flag(String finish_flag) {
			this.finish_flag = finish_flag;
		}

		public String getIsNeedCountDown() {
			return isNeedCountDown;
		}

		public void setIsNeedCountDown(String isNeedCountDown) {
			this.isNeedCountDown = isNeedCountDown;
		}

		public String getGuest_department() {
			return guest_department;
		}

		public void setGuest_department(String guest_department) {
			this.guest_department = guest_department;
		}
	}

	/**
	 * sex 为 M/F；age_type 是年龄单位，如 岁。
	 */
	public static class Patient {

		private String name;
		/**
		 * M or F as text.
		 */
		private String sex;
		/**
		 * The number only, with no unit.
		 */
		private String age;
		private String age_type;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getAge_type() {
			return age_type;
		}

		public void setAge_type(String age_type) {
			this.age_type = age_type;
		}
	}
}
