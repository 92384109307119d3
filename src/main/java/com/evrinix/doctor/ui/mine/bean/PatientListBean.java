/*
 * Holds the patient list response shared by the three list types: data gives a total count and the
 * patients returned, bound by field name.
 */
package com.evrinix.doctor.ui.mine.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 我的患者(patientListUrl)返回数据，关注、签约、咨询三个列表共用。
 * JSON 键就是字段名：{ret, msg, data:{count, list:[{name, age, sex, face}]}}。
 */
public class PatientListBean extends CommonBean {

    /**
     * Null when there is no data object.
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
         * An int, so a missing key reads as 0. It is not derived from list, so it can differ from
         * list.size().
         */
        private int count;// 患者总数
        /**
         * Null if absent, and an empty list for an empty array.
         */
        private ArrayList<PatientInfo> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<PatientInfo> getList() {
            return list;
        }

        public void setList(ArrayList<PatientInfo> list) {
            this.list = list;
        }
    }

    /**
     * sex 为 M/F；face 是头像完整地址。
     */
    public static class PatientInfo {

        private String name;
        /**
         * Age is text, with no unit field.
         */
        private String age;
        private String sex;
        private String face;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }
    }
}
