/*
 * Holds one patient's case history: data carries the page count, the patient's basic details and a
 * list of past consultations. Values are bound by field name, so the mix of snake-case and
 * camel-case names must match the keys exactly. Only total_page is an int; missing objects or
 * lists stay null.
 */
package com.evrinix.doctor.ui.mine.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 患者病历(patientCaseUrl)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{total_page, user:{name, sex, age}, list:[{inquery_id, ...}]}}。
 */
public class PatientCaseListBean extends CommonBean {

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
         * Null if absent, and an empty list for an empty array. The patient appears once, in user,
         * and is not repeated in each entry.
         */
        private ArrayList<Inquiry> list;
        /**
         * A missing key reads as 0.
         */
        private int total_page;
        /**
         * Null if the response omits user, so check it before reading name or sex.
         */
        private UserInfo user;

        public ArrayList<Inquiry> getList() {
            return list;
        }

        public void setList(ArrayList<Inquiry> list) {
            this.list = list;
        }

        public int getTotal_page() {
            return total_page;
        }

        public void setTotal_page(int total_page) {
            this.total_page = total_page;
        }

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }
    }

    /**
     * service_type 为 M/V/P。
     */
    public static class Inquiry {

        /**
         * Spelled inquery to match the key; correcting the spelling would stop it binding.
         */
        private String inquery_id;
        /**
         * The time is kept as the server's text and is not parsed here.
         */
        private String create_time;
        private String doctor_name;
        private String guest_department;
        private String self_desc;
        /**
         * Snake case here, while other responses carry the same codes as serviceType; keep each
         * name matching its own key.
         */
        private String service_type;

        public String getInquery_id() {
            return inquery_id;
        }

        public void setInquery_id(String inquery_id) {
            this.inquery_id = inquery_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        public String getGuest_department() {
            return guest_department;
        }

        public void setGuest_department(String guest_department) {
            this.guest_department = guest_department;
        }

        public String getSelf_desc() {
            return self_desc;
        }

        public void setSelf_desc(String self_desc) {
            this.self_desc = self_desc;
        }

        public String getService_type() {
            return service_type;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
        }
    }

    /**
     * sex 为 M/F。
     */
    public static class UserInfo {

        private String name;
        private String sex;
        /**
         * Text, with no unit field beside it in this response.
         */
        private String age;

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
    }
}
