/*
 * Models the server reply for a doctor's monthly income: a message, an int ret code and a Data
 * block. Data keeps each income part as a String, such as recommendation, registration, phone,
 * inquiry, prescription and video income, along with the salary total, a rule page URL, the doctor
 * id and the month. reviewed is its only int. No arithmetic or formatting is done here, so totals
 * or sums must be parsed by whoever reads them.
 */
package com.evrinix.doctor.ui.clinic.bean;

public class DoctorSalaryBean {

    private String msg;
    /**
     * Int, so a reply that never sets it leaves 0, while msg and data are left null.
     */
    private int ret;

    private Data data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    /**
     * Income breakdown for one doctor and one month; every value is stored exactly as received,
     * with no checks on format or sign.
     */
    public static class Data {

        private String recommend_doctor;
        private String recommend_user;
        private String regist;
        /**
         * Each income field is a String, so the value "12.50" comes back as that text; parse it
         * before adding parts together or comparing them with salary.
         */
        private String mobile_income;
        private String inquery_income;
        private String prescription;
        private String income_rule_url;
        /**
         * Kept as its own field beside the parts; nothing here checks that it equals their sum.
         */
        private String salary;
        private String vedio_income;
        private String doctor_id;
        /**
         * Held as the given text; no date parsing or range check is made.
         */
        private String month;
        /**
         * Only int in Data, so an absent value reads as 0, not null like the String fields.
         */
        private int reviewed;

        public void setRecommend_doctor(String recommend_doctor) {
            this.recommend_doctor = recommend_doctor;
        }

        public void setRecommend_user(String recommend_user) {
            this.recommend_user = recommend_user;
        }

        public void setRegist(String regist) {
            this.regist = regist;
        }

        public void setMobile_income(String mobile_income) {
            this.mobile_income = mobile_income;
        }

        public void setInquery_income(String inquery_income) {
            this.inquery_income = inquery_income;
        }

        public void setPrescription(String prescription) {
            this.prescription = prescription;
        }

        public void setIncome_rule_url(String income_rule_url) {
            this.income_rule_url = income_rule_url;
        }

        public void setSalary(String salary) {
            this.salary = salary;
        }

        public void setVedio_income(String vedio_income) {
            this.vedio_income = vedio_income;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getRecommend_doctor() {
            return recommend_doctor;
        }

        public String getRecommend_user() {
            return recommend_user;
        }

        public String getRegist() {
            return regist;
        }

        public String getMobile_income() {
            return mobile_income;
        }

        public String getInquery_income() {
            return inquery_income;
        }

        public String getPrescription() {
            return prescription;
        }

        public String getIncome_rule_url() {
            return income_rule_url;
        }

        public String getSalary() {
            return salary;
        }

        public String getVedio_income() {
            return vedio_income;
        }

        public String getDoctor_id() {
            return doctor_id;
        }

        public String getMonth() {
            return month;
        }

        public int getReviewed() {
            return reviewed;
        }

        public void setReviewed(int reviewed) {
            this.reviewed = reviewed;
        }
    }
}
