/*
 * Holds the parsed result of a clinic search: data carries the page count and a list of clinic
 * rows. Every field is filled by name from the response, so these classes have no logic of their
 * own. Callers read data, then clinicList. A missing key leaves objects and lists null and leaves
 * totalPage at 0.
 */
package com.evrinix.doctor.ui.clinic.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 诊所搜索(searchClinicList)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{totalPage, clinicList:[{clinicId, ...}]}}。
 */
public class ClinicSearchListBean extends CommonBean {

    /**
     * Stays null if the response has no data object, so check it before reading the list.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * A primitive int, so an absent totalPage reads as 0 rather than null.
         */
        private int totalPage;
        /**
         * Null when the key is missing, and an empty list for an empty array. Because keys match
         * field names, renaming this or any sibling field stops it being filled.
         */
        private ArrayList<ClinicList> clinicList;

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public ArrayList<ClinicList> getClinicList() {
            return clinicList;
        }

        public void setClinicList(ArrayList<ClinicList> clinicList) {
            this.clinicList = clinicList;
        }
    }

    /**
     * joinStatus 是按钮上的文字：加入、已申请、已加入、接受邀请。
     */
    public static class ClinicList {

        private String clinicId;
        private String face;
        private String clinicName;
        private String title;
        private String department;
        private String hospital;
        /**
         * Kept as text like the other fields, so any numeric use needs parsing by the caller.
         */
        private String valuedNum;
        /**
         * Holds one of the button labels from the class comment exactly as sent, with no mapping
         * to a code here.
         */
        private String joinStatus;

        public String getClinicId() {
            return clinicId;
        }

        public void setClinicId(String clinicId) {
            this.clinicId = clinicId;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getValuedNum() {
            return valuedNum;
        }

        public void setValuedNum(String valuedNum) {
            this.valuedNum = valuedNum;
        }

        public String getJoinStatus() {
            return joinStatus;
        }

        public void setJoinStatus(String joinStatus) {
            this.joinStatus = joinStatus;
        }
    }
}
