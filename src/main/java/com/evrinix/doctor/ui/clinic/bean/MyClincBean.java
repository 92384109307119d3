/*
 * Holds the parsed "my clinics" response: data carries paging, the doctor-level flags that decide
 * which actions are offered, and the list of clinic entries. All values are plain fields set by
 * name. Every flag arrives as text except totalPage and expertTeam, which are ints, so the codes
 * in the nested class comments are compared as strings by whoever reads them. A missing key leaves
 * a String or list null and an int at 0.
 */
package com.evrinix.doctor.ui.clinic.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 我的云诊所(myClinic)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{totalPage, currDoctorStatus, canCreatClinic, can_addmore_clinic, clinicList:[{clinicId, ...}]}}。
 */
public class MyClincBean extends CommonBean {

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
     * currDoctorStatus 为 1 时可申请或加入诊所；canCreatClinic 为 Y/N，不能为 null；
     * can_addmore_clinic 为 1 时标题栏显示加入按钮。
     */
    public static class Data {

        /**
         * Null if the key is absent, and an empty list for an empty array.
         */
        private ArrayList<Clinc> clinicList;
        /**
         * An int, so a missing value reads as 0.
         */
        private int totalPage;
        /**
         * A text code, so compare with "1".equals(value); that form avoids a NullPointerException
         * when the key is missing.
         */
        private String currDoctorStatus;
        /**
         * Nothing here checks the Y/N rule from the class comment, so a response without the key
         * still leaves this null.
         */
        private String canCreatClinic;
        /**
         * This underscore name must match the JSON key exactly; renaming it to camel case would
         * stop it being filled.
         */
        private String can_addmore_clinic;

        public ArrayList<Clinc> getClinicList() {
            return clinicList;
        }

        public void setClinicList(ArrayList<Clinc> clinicList) {
            this.clinicList = clinicList;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public String getCurrDoctorStatus() {
            return currDoctorStatus;
        }

        public void setCurrDoctorStatus(String currDoctorStatus) {
            this.currDoctorStatus = currDoctorStatus;
        }

        public String getCanCreatClinic() {
            return canCreatClinic;
        }

        public void setCanCreatClinic(String canCreatClinic) {
            this.canCreatClinic = canCreatClinic;
        }

        public String getCan_addmore_clinic() {
            return can_addmore_clinic;
        }

        public void setCan_addmore_clinic(String can_addmore_clinic) {
            this.can_addmore_clinic = can_addmore_clinic;
        }
    }

    /**
     * isOneself：2 自己创建的诊所，1 加入的诊所（不能为 null）；status：0 审核中，1 已认证，2 未通过；
     * addType：0 申请，1 被邀请；joinStatus：0 未处理，1 已加入；serviceType 含 V/M；expertTeam 为 1 时是专家团队；
     * valuedNum 不能为 null。
     */
    public static class Clinc {

        /**
         * The id is text, so compare it with equals.
         */
        private String clinicId;
        /**
         * Holds 2 or 1 as text per the class comment; nothing in this class checks the value.
         */
        private String isOneself;
        private String clinicerId;// 负责人 id
        private String face;
        private String clinicName;
        /**
         * This snake-case name matches its JSON key, while the fields beside it use camel case;
         * both styles bind only if each name is left as it is.
         */
        private String doctor_name;
        private String hospital;
        private String department;
        private String title;
        private String valuedNum;
        private String description;
        /**
         * Status codes 0, 1 and 2 arrive as text, so compare them as strings.
         */
        private String status;
        /**
         * Snake case like doctor_name; keep the name as it is so it still binds.
         */
        private String qrcode_url;
        private String addType;
        private String joinStatus;
        /**
         * May hold V, M or both in one string, so test it with contains rather than equals.
         */
        private String serviceType;
        /**
         * An int, unlike the other flags, so compare it with 1 numerically; a missing key reads as
         * 0, which means not an expert team.
         */
        private int expertTeam;

        public String getClinicId() {
            return clinicId;
        }

        public void setClinicId(String clinicId) {
            this.clinicId = clinicId;
        }

        public String getIsOneself() {
            return isOneself;
        }

        public void setIsOneself(String isOneself) {
            this.isOneself = isOneself;
        }

        public String getClinicerId() {
            return clinicerId;
        }

        public void setClinicerId(String clinicerId) {
            this.clinicerId = clinicerId;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getClinicName() {
            return clinicName;
        }

        public void setClinicName(String clinicName) {
            this.clinicName = clinicName;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValuedNum() {
            return valuedNum;
        }

        public void setValuedNum(String valuedNum) {
            this.valuedNum = valuedNum;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getQrcode_url() {
            return qrcode_url;
        }

        public void setQrcode_url(String qrcode_url) {
            this.qrcode_url = qrcode_url;
        }

        public String getAddType() {
            return addType;
        }

        public void setAddType(String addType) {
            this.addType = addType;
        }

        public String getJoinStatus() {
            return joinStatus;
        }

        public void setJoinStatus(String joinStatus) {
            this.joinStatus = joinStatus;
        }

        public String getServiceType() {
            return serviceType;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public int getExpertTeam() {
            return expertTeam;
        }

        public void setExpertTeam(int expertTeam) {
            this.expertTeam = expertTeam;
        }
    }
}
