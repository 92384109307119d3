/*
 * Holds the parsed diagnosis-details response: a status code and a message wrap a Data object that
 * groups one Patient, one Inquery and a list of DrugList entries. fastjson fills the objects
 * through the setters. @JSONField annotations bind snake_case JSON keys to camelCase fields, and
 * fields without an annotation use their own name as the key. Every value below the status code is
 * a String, so numeric codes and amounts arrive as text and must be parsed or compared as strings.
 * All classes implement Serializable, so the whole tree can be written with Java serialization as
 * one object.
 */
package com.evrinix.doctor.ui.disposeorder.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊断详情
 */

public class DiagnosisDetailsBean implements Serializable{

	/**
	 * Status code of the response. As a primitive it reads 0 when the key is absent, so a missing
	 * status cannot be told apart from a returned 0.
	 */
	private int ret;
	private String msg;
	/**
	 * Null when the response has no data key, so chained calls such as getData().getPatient() need
	 * a null check first.
	 */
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
	 * Nested types must stay Serializable as well. Serializing the outer bean walks into this
	 * object and each object it references, and a non-serializable member would make writing fail
	 * with NotSerializableException.
	 */
	public static class Data implements Serializable{

		private Patient patient;
		private Inquery inquery;
		/**
		 * Binds the JSON key drug_list. The list is null, not empty, when the key is absent.
		 */
		@JSONField(name = "drug_list")
		private List<DrugList> drugList;

		public void setInquery(Inquery inquery) {
			this.inquery = inquery;
		}

		public Inquery getInquery() {
			return inquery;
		}

		public void setDrugList(List<DrugList> drugList) {
			this.drugList = drugList;
		}

		public List<DrugList> getDrugList() {
			return drugList;
		}

		public Patient getPatient() {
			return patient;
		}

		public void setPatient(Patient patient) {
			this.patient = patient;
		}


	}

	/**
	 * Patient has no annotations, so its JSON keys are the field names themselves, age_type
	 * included. age is a bare number string whose unit is held apart in age_type, so showing an
	 * age means joining the two.
	 */
	public static class Patient implements Serializable{
		/**
		 * name : 姓名
		 * age : 年龄
		 * age_type : 便侯(岁) 或者 个月
		 * sex : 性别
		 */

		private String name;
		private String age;
		private String age_type;
		private String sex;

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

	/**
	 * recipeStatus, serviceType and finishFlag hold numeric codes as strings. A check against a
	 * listed status such as 7 must be written as a string comparison like
	 * "7".equals(getRecipeStatus()), and each of these fields is null when its key is missing.
	 */
	public static class Inquery implements Serializable{
		/**
		 * inquery_id : 78
		 * self_desc : 整理描述患者信息
		 * service_type : 3
		 * guest_department : 内科
		 * doctor_desc : 整理描述病患信息
		 * consult : 咨询
		 * recipe_status : 接单状态 3（接单中） 4（待接单） 5（已问诊） 6（已拒绝） 7（已处方）
		 * recipe_check : 病症片
		 * initial_check : 初步诊断
		 */

		@JSONField(name = "finish_flag")
		private String finishFlag;//(1已经完结 默认0)

		@JSONField(name = "inquery_id")
		private String inqueryId;
		@JSONField(name = "self_desc")
		private String selfDesc;
		/**
		 * Declared as ArrayList rather than List, which keeps the field's declared type
		 * Serializable. It is null when the response has no photos key.
		 */
		@JSONField(name = "photos")
		private ArrayList<String> photos;
		@JSONField(name = "prescribe_photos")
		private ArrayList<String> prescribePhotos;
		@JSONField(name = "service_type")
		private String serviceType;
		/**
		 * Held as raw text with no default, so it is null when the server omits the key.
		 */
		@JSONField(name = "is_can_make_recipe")
		private String isCanMakeRecipe;
		@JSONField(name = "guest_department")
		private String guestDepartment;
		@JSONField(name = "doctor_desc")
		private String doctorDesc;
		@JSONField(name = "clinic_id")
		private String clinicId;
		@JSONField(name = "clinic_name")
		private String clinicName;

		/**
		 * Has no annotation because the JSON key and the field name are both consult.
		 */
		private String consult;
		@JSONField(name = "recipe_status")
		private String recipeStatus;
		@JSONField(name = "recipe_check")
		private String recipeCheck;
		@JSONField(name = "initial_check")
		private String initialCheck;

		public String getIsCanMakeRecipe() {
			return isCanMakeRecipe;
		}

		public void setIsCanMakeRecipe(String isCanMakeRecipe) {
			this.isCanMakeRecipe = isCanMakeRecipe;
		}

		public void setInqueryId(String inqueryId) {
			this.inqueryId = inqueryId;
		}

		public String getInqueryId() {
			return inqueryId;
		}

		public void setFinishFlag(String finishFlag) {
			this.finishFlag = finishFlag;
		}

		public String getFinishFlag() {
			return finishFlag;
		}

		public void setSelfDesc(String selfDesc) {
			this.selfDesc = selfDesc;
		}

		public String getSelfDesc() {
			return selfDesc;
		}

		public void setPhotos(ArrayList<String> photos) {
			this.photos = photos;
		}

		public ArrayList<String> getPhotos() {
			return photos;
		}

		public void setPrescribePhotos(ArrayList<String> prescribePhotos) {
			this.prescribePhotos = prescribePhotos;
		}

		public ArrayList<String> getPrescribePhotos() {
			return prescribePhotos;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public String getServiceType() {
			return serviceType;
		}

		public void setGuestDepartment(String guestDepartment) {
			this.guestDepartment = guestDepartment;
		}

		public String getGuestDepartment() {
			return guestDepartment;
		}

		public void setDoctorDesc(String doctorDesc) {
			this.doctorDesc = doctorDesc;
		}

		public String getDoctorDesc() {
			return doctorDesc;
		}

		public void setInitialCheck(String initialCheck) {
			this.initialCheck = initialCheck;
		}

		public String getInitialCheck() {
			return initialCheck;
		}

		public void setConsult(String consult) {
			this.consult = consult;
		}

		public String getConsult() {
			return consult;
		}

		public void setRecipeStatus(String recipeStatus) {
			this.recipeStatus = recipeStatus;
		}

		public String getRecipeStatus() {
			return recipeStatus;
		}

		public void setRecipeCheck(String recipeCheck) {
			this.recipeCheck = recipeCheck;
		}

		public String getRecipeCheck() {
			return recipeCheck;
		}

		public String getClinicId() {
			return clinicId;
		}

		public void setClinicId(String clinicId) {
			this.clinicId = clinicId;
		}

		public String getClinicName() {
			return clinicName;
		}

		public void setClinicName(String clinicName) {
			this.clinicName = clinicName;
		}
	}

	/**
	 * Every dosage field is a String, so a value such as 3.00 in dosageNum must be parsed before
	 * any arithmetic. The unit and frequency arrive as display text rather than codes.
	 */
	public static class DrugList implements Serializable{
		/**
		 * drug_code : 编码
		 * drug_name : 药品名
		 * specification : 规格
		 * specification_num : 3.00(用量) 支,盒
		 * dosage_num : 3.00 (用量)
		 * dosage_unit : 支 (用量单位)
		 * frequency : 每天三次 (用药频率)
		 */


		@JSONField(name = "drug_code")
		private String drugCode;
//		drug_code：编码
		@JSONField(name = "drug_name")
		private String drugName;
//		drug_name：药品名
		private String specification;
//		specification：规格
		@JSONField(name = "specification_num")
		private String specificationNum;
//		specification_num：用量规格 例如 20.00(用量) 支/盒(规格)
		@JSONField(name = "dosage_num")
		private String dosageNum;
//		dosage_num：用量(具体数字)
		@JSONField(name = "dosage_unit")
		private String dosageUnit;
//		dosage_unit(用量单位)
		private String frequency;
//		frequency：用药频率


		public void setDrugCode(String drugCode) {
			this.drugCode = drugCode;
		}

		public String getDrugCode() {
			return drugCode;
		}

		public void setDrugName(String drugName) {
			this.drugName = drugName;
		}

		public String getDrugName() {
			return drugName;
		}

		public void setSpecification(String specification) {
			this.specification = specification;
		}

		public String getSpecification() {
			return specification;
		}

		public void setSpecificationNum(String specificationNum) {
			this.specificationNum = specificationNum;
		}

		public String getSpecificationNum() {
			return specificationNum;
		}

		public void setDosageNum(String dosageNum) {
			this.dosageNum = dosageNum;
		}

		public String getDosageNum() {
			return dosageNum;
		}

		public void setDosageUnit(String dosageUnit) {
			this.dosageUnit = dosageUnit;
		}

		public String getDosageUnit() {
			return dosageUnit;
		}

		public void setFrequency(String frequency) {
			this.frequency = frequency;
		}

		public String getFrequency() {
			return frequency;
		}
	}
}
