/*
 * Holds the online-doctor response for a department: data wraps doctor_list, whose entries give an
 * id, name, photo address, title and hospital. Values are bound by field name, so the snake-case
 * names must match the JSON keys.
 */
package com.evrinix.doctor.ui.disposeorder.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 科室在线医生(departmentOnlineUrl)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{doctor_list:[{id, name, face, title, hospital_name}]}}。
 */
public class DoctorListBean extends CommonBean {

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

    public static class Data {

        /**
         * Null if the key is absent, and an empty list for an empty array.
         */
        private ArrayList<Doctor_list> doctor_list;

        public ArrayList<Doctor_list> getDoctor_list() {
            return doctor_list;
        }

        public void setDoctor_list(ArrayList<Doctor_list> doctor_list) {
            this.doctor_list = doctor_list;
        }
    }

    /**
     * face 是完整地址。
     */
    public static class Doctor_list {

        /**
         * A text id; compare it with equals.
         */
        private String id;
        private String name;
        /**
         * Already a full address per the class comment, so it can go straight to an image loader
         * with no host prefix.
         */
        private String face;
        private String title;
        /**
         * Snake case to match its key; renaming it breaks the binding.
         */
        private String hospital_name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public void setHospital_name(String hospital_name) {
            this.hospital_name = hospital_name;
        }
    }
}
