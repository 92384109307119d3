/*
 * Models the clinic detail response: the inherited fields plus one data object describing the
 * clinic. The values are mapped onto private fields by their exact names, so renaming a field
 * breaks the mapping with the JSON key. The getters and setters only read and write those fields,
 * with no checks or conversion.
 */
package com.evrinix.doctor.ui.clinic.bean;

import com.evrinix.doctor.bean.CommonBean;

/**
 * 诊所详情(clinicDetailUrl)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{clinic_id, doctor_id, ...}}。
 */
public class ClinicDetailBean extends CommonBean {

    /**
     * Stays null until the response is parsed or setData is called, so callers check it before
     * reading clinic fields.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * label_status：1 可申请加入，2 已申请，3 已加入（可退出），4 被邀请（可接受）；
     * status：0 审核中，1 已认证，2 未通过；expert_team 为 1 时是专家团队；face 是完整地址。
     */
    public static class Data {

        /**
         * Ids are held as Strings, so they are compared with equals and never with ==.
         */
        private String clinic_id;
        private String doctor_id;// 负责人 id
        /**
         * The value is used as given, with no base address added.
         */
        private String face;
        /**
         * The codes arrive as Strings such as "3", so compare them as text, not as numbers.
         */
        private String label_status;
        private String clinic_name;
        private String doctor_name;
        private String hospital;
        private String department;
        private String title;
        private String description;
        /**
         * A count held as text; reading it as a number needs parsing, which fails on an empty or
         * non-numeric value.
         */
        private String valued_num;// 评价数
        /**
         * Like label_status, the codes are held as text, for example "1", not as the int 1.
         */
        private String status;
        private String qrcode_url;// 二维码内容
        /**
         * This is the only int field. When the key is absent it stays 0, which reads as not an
         * expert team.
         */
        private int expert_team;

        public String getClinic_id() {
            return clinic_id;
        }

        public void setClinic_id(String clinic_id) {
            this.clinic_id = clinic_id;
        }

        public String getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getLabel_status() {
            return label_status;
        }

        public void setLabel_status(String label_status) {
            this.label_status = label_status;
        }

        public String getClinic_name() {
            return clinic_name;
        }

        public void setClinic_name(String clinic_name) {
            this.clinic_name = clinic_name;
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getValued_num() {
            return valued_num;
        }

        public void setValued_num(String valued_num) {
            this.valued_num = valued_num;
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

        public int getExpert_team() {
            return expert_team;
        }

        public void setExpert_team(int expert_team) {
            this.expert_team = expert_team;
        }
    }
}
