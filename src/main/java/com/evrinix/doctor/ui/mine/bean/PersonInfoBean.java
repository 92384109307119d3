/*
 * Holds a doctor's profile for two different requests. Some fields matter in only one of them, and
 * face changes form between them as the class comment says. All values are text bound by field
 * name; codes are compared as strings, and missing keys stay null.
 */
package com.evrinix.doctor.ui.mine.bean;

import com.evrinix.doctor.bean.CommonBean;

/**
 * 医生资料返回数据（personalInfo、doctorDetailUrl 共用）。
 * JSON 键就是字段名：{ret, msg, data:{name, hospital, ...}}。
 */
public class PersonInfoBean extends CommonBean {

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

    /**
     * audited_status：1 审核中，2 已通过，3 未通过；is_inside 为 1 时是院内医生；is_real_name 为 Y 时已实名；
     * service_type 如 M|V|P；is_clinicer 为 Y 时医生详情显示邀请/接受按钮，label_status 为按钮状态；
     * face 在个人资料里是路径（前面拼 imgHostUrl），在医生详情里是完整地址。
     */
    public static class Data {

        private String name;
        private String hospital;
        private String department;
        private String title;
        private String description;// 个人简介
        private String good_at;// 擅长
        /**
         * Holds 1, 2 or 3 as text; compare with equals so that a null from a missing key does not
         * throw.
         */
        private String audited_status;
        /**
         * "1" marks a doctor inside the hospital; any other value, including null, does not.
         */
        private String is_inside;
        /**
         * "Y" means real-name verified; any other value, including null, counts as not verified.
         */
        private String is_real_name;
        /**
         * Codes joined by | in one string, such as "M|V". Test membership with contains, or split
         * on "\\|", because split takes a regular expression and a bare | would split between
         * every character.
         */
        private String service_type;
        /**
         * Before using it, know which request filled it: a path needs the image host prefix, while
         * a full address does not.
         */
        private String face;
        private String is_clinicer;
        private String label_status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getGood_at() {
            return good_at;
        }

        public void setGood_at(String good_at) {
            this.good_at = good_at;
        }

        public String getAudited_status() {
            return audited_status;
        }

        public void setAudited_status(String audited_status) {
            this.audited_status = audited_status;
        }

        public String getIs_inside() {
            return is_inside;
        }

        public void setIs_inside(String is_inside) {
            this.is_inside = is_inside;
        }

        public String getIs_real_name() {
            return is_real_name;
        }

        public void setIs_real_name(String is_real_name) {
            this.is_real_name = is_real_name;
        }

        public String getService_type() {
            return service_type;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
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

        public String getLabel_status() {
            return label_status;
        }

        public void setLabel_status(String label_status) {
            this.label_status = label_status;
        }
    }
}
