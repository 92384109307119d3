/*
 * Models the clinic patient list response: a page count and a list of patient rows. These keys are
 * camelCase, unlike the snake_case keys of the other clinic beans, so the field names here must
 * stay camelCase. The accessors pass the values through unchanged.
 */
package com.evrinix.doctor.ui.clinic.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 诊所患者列表(clinicPatientListUrl)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{totalPage, patientList:[{patientId, name, sex, age, ageType, face}]}}。
 */
public class ClinicPatientListBean extends CommonBean {

    /**
     * Null until the response is parsed or set, so callers check it before paging.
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
         * The same role as total_page in the member list, under a different key name.
         */
        private int totalPage;
        /**
         * May be null or empty for a page with no patients.
         */
        private ArrayList<PatientList> patientList;

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public ArrayList<PatientList> getPatientList() {
            return patientList;
        }

        public void setPatientList(ArrayList<PatientList> patientList) {
            this.patientList = patientList;
        }
    }

    /**
     * sex 为 M/F；ageType 是年龄单位，如 岁。
     */
    public static class PatientList {

        private String patientId;
        private String name;
        /**
         * Holds the letters "M" or "F" as text, so display code maps the letter to a label.
         */
        private String sex;
        /**
         * Age is text, not a number, and is shown together with ageType; arithmetic on it needs
         * parsing first.
         */
        private String age;
        private String ageType;
        private String face;

        public String getPatientId() {
            return patientId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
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

        public String getAgeType() {
            return ageType;
        }

        public void setAgeType(String ageType) {
            this.ageType = ageType;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }
    }
}
