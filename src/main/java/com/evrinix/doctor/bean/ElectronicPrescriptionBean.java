/*
 * Model of an electronic prescription answer. ret and msg come from CommonBean; data holds the
 * prescription header (doctor, patient, diagnosis, date and the three seal images), and
 * drugsDetail holds one entry per prescribed drug. Every value is plain storage that the JSON
 * parser fills through the setters. Nothing is checked or converted here, so a missing key leaves
 * null for text fields and 0 for int fields.
 */
package com.evrinix.doctor.bean;

import java.util.List;

/**
 * 电子处方(recipeInfoUrl)返回数据。
 * JSON 键就是字段名（驼峰）：{ret, msg, data:{doctorName, ..., drugsDetail:[...]}}。
 */
public class ElectronicPrescriptionBean extends CommonBean {

    /**
     * Null when the answer has no data key, so reading any prescription field needs a null check
     * here first.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * sex 为 F 时是女，其它是男；三个 Seal 是签章图片的完整地址。
     */
    public static class Data {

        private String doctorName;// 开方医生
        private String recipeCode;// 处方编号
        private String name;// 患者姓名
        private String sex;
        /**
         * Kept as text, so no number parsing happens here and an empty value stays empty.
         */
        private String age;
        private String archiveCode;// 健康档案号
        private String department;// 科别
        private String mobile;// 电话
        private String doctorDesc;// 初步诊断
        /**
         * The date stays as the server's text; this class does no date parsing or formatting.
         */
        private String recipeTime;// 开方日期
        /**
         * Since this is already a full address, it is used as it is and not prefixed with
         * imgHostUrl, unlike the relative image paths described in ConfigNet.
         */
        private String doctorSeal;// 医师签章
        private String dosagePharmacistSeal;// 调配药师签章
        private String assessorPharmacistSeal;// 审核药师签章
        /**
         * Null when the key is missing, so a loop over it needs a null check; an empty JSON array
         * gives an empty list.
         */
        private List<DrugsDetail> drugsDetail;// 药品明细

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getRecipeCode() {
            return recipeCode;
        }

        public void setRecipeCode(String recipeCode) {
            this.recipeCode = recipeCode;
        }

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

        public String getArchiveCode() {
            return archiveCode;
        }

        public void setArchiveCode(String archiveCode) {
            this.archiveCode = archiveCode;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getDoctorDesc() {
            return doctorDesc;
        }

        public void setDoctorDesc(String doctorDesc) {
            this.doctorDesc = doctorDesc;
        }

        public String getRecipeTime() {
            return recipeTime;
        }

        public void setRecipeTime(String recipeTime) {
            this.recipeTime = recipeTime;
        }

        public String getDoctorSeal() {
            return doctorSeal;
        }

        public void setDoctorSeal(String doctorSeal) {
            this.doctorSeal = doctorSeal;
        }

        public String getDosagePharmacistSeal() {
            return dosagePharmacistSeal;
        }

        public void setDosagePharmacistSeal(String dosagePharmacistSeal) {
            this.dosagePharmacistSeal = dosagePharmacistSeal;
        }

        public String getAssessorPharmacistSeal() {
            return assessorPharmacistSeal;
        }

        public void setAssessorPharmacistSeal(String assessorPharmacistSeal) {
            this.assessorPharmacistSeal = assessorPharmacistSeal;
        }

        public List<DrugsDetail> getDrugsDetail() {
            return drugsDetail;
        }

        public void setDrugsDetail(List<DrugsDetail> drugsDetail) {
            this.drugsDetail = drugsDetail;
        }
    }

    /**
     * takeType、unitType、frequencyType 是 SelectSpecificationFragment 中的用法、单位、频次编码。
     */
    public static class DrugsDetail {

        private String drugName;
        private String specification;// 规格
        /**
         * Kept as text, unlike the int codes below, so no number parsing is done on it.
         */
        private String count;// 数量
        /**
         * Int code, so a missing key reads as 0. Turning the code into a label is left to the code
         * tables in SelectSpecificationFragment.
         */
        private int takeType;// 用法编码
        /**
         * Unlike the two int codes, the frequency code is a string, so a missing key gives null,
         * not 0.
         */
        private String frequencyType;// 频次编码，如 tid
        /**
         * Amount per dose as text. Its unit is the separate unitType code, so showing a dose needs
         * both fields.
         */
        private String unitCount;// 每次用量
        /**
         * Int code like takeType: a missing key reads as 0, and its meaning comes from the unit
         * codes in SelectSpecificationFragment.
         */
        private int unitType;// 单位编码

        public String getDrugName() {
            return drugName;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public int getTakeType() {
            return takeType;
        }

        public void setTakeType(int takeType) {
            this.takeType = takeType;
        }

        public String getFrequencyType() {
            return frequencyType;
        }

        public void setFrequencyType(String frequencyType) {
            this.frequencyType = frequencyType;
        }

        public String getUnitCount() {
            return unitCount;
        }

        public void setUnitCount(String unitCount) {
            this.unitCount = unitCount;
        }

        public int getUnitType() {
            return unitType;
        }

        public void setUnitType(int unitType) {
            this.unitType = unitType;
        }
    }
}
