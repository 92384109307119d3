/*
 * Models the doctor list response shared by the clinic member, doctor search and member transfer
 * requests. The data object carries a page count and a list of doctors. The field names must equal
 * the JSON keys, and the accessors only pass the values through unchanged.
 */
package com.evrinix.doctor.ui.clinic.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 诊所成员列表返回数据（clinicMemberUrl、searchDoctorUrl、clinicMemberTransferUrl 共用）。
 * JSON 键就是字段名：{ret, msg, data:{total_page, doc_list:[{doctor_id, ...}]}}。
 */
public class ClinicMemberListBean extends CommonBean {

    /**
     * Null until parsed or set, so callers check it before reading the page count or the list.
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
         * Paging code can compare the requested page number against this to decide whether more
         * pages remain.
         */
        private int total_page;
        /**
         * Can be null or empty when a page has no doctors, so callers check both before using it.
         */
        private ArrayList<Doctor> doc_list;

        public int getTotal_page() {
            return total_page;
        }

        public void setTotal_page(int total_page) {
            this.total_page = total_page;
        }

        public ArrayList<Doctor> getDoc_list() {
            return doc_list;
        }

        public void setDoc_list(ArrayList<Doctor> doc_list) {
            this.doc_list = doc_list;
        }
    }

    /**
     * is_clinicer 为 Y 时列表显示标记；add_type、status 在添加成员列表中不能为 null。
     */
    public static class Doctor {

        /**
         * Held as a String, so it must be compared with equals when matching members.
         */
        private String doctor_id;
        private String doctor_name;
        private String department;
        private String title;
        private String hospital;
        /**
         * The value is used as given by the server.
         */
        private String face;
        /**
         * The marker is shown only for the exact text "Y"; any other value, null included, means
         * no marker.
         */
        private String is_clinicer;
        private String add_type;
        private String status;

        public String getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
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

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getIs_clinicer() {
            return is_clinicer;
        }

        public void setIs_clinicer(String is_clinicer) {
            this.is_clinicer = is_clinicer;
        }

        /**
         * Returned as received, with no default, so the add-member list relies on the server
         * always filling it.
         */
        public String getAdd_type() {
            return add_type;
        }

        public void setAdd_type(String add_type) {
            this.add_type = add_type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
