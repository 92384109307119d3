/*
 * Models the server reply for clinic QR cards: an int ret code, a message, and a Data wrapper
 * whose clinic_list holds one QRInfo per clinic. Field names keep the reply's underscore keys, and
 * every field is read and written only through plain getters and setters. ClinicCardFragment names
 * this class as its request model, casts the parsed result to it and feeds clinic_list to its list
 * adapter.
 */
package com.evrinix.doctor.ui.clinic.bean;

import java.util.ArrayList;

public class ClinicQRBean {
    /**
     * Int field, so it reads 0 until set; ClinicCardFragment tests the ret of its network wrapper
     * rather than this one.
     */
    private int ret;
    private String msg;
    private Data data;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }


    /**
     * One clinic entry: id, name and QR image address, plus a face image path, a rating value, and
     * the hospital, title, department and doctor name; String fields stay null until set.
     */
    public static class QRInfo {
        private int clinic_id;
        private String clinic_name;
        private String qrcode_url;

        public int getClinic_id() {
            return clinic_id;
        }

        public void setClinic_id(int clinic_id) {
            this.clinic_id = clinic_id;
        }

        public String getQrcode_url() {
            return qrcode_url;
        }

        public void setQrcode_url(String qrcode_url) {
            this.qrcode_url = qrcode_url;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        /**
         * Declared among the accessors rather than with the other fields, but it is private like
         * them and is reached only through getFace and setFace.
         */
        private String face;

        public String getValued_num() {
            return valued_num;
        }

        public void setValued_num(String valued_num) {
            this.valued_num = valued_num;
        }

        private String valued_num;//好评率

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getClinic_name() {
            return clinic_name;
        }

        public void setClinic_name(String clinic_name) {
            this.clinic_name = clinic_name;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        private String hospital;
        private String title;
        private String department;
        private String doctor_name;
    }

    public static class Data {
        /**
         * Null when the reply has no list; ClinicCardFragment treats a null list and an empty one
         * alike and shows its empty view for both.
         */
        private ArrayList<QRInfo> clinic_list;


        public ArrayList<QRInfo> getClinic_list() {
            return clinic_list;
        }

        public void setClinic_list(ArrayList<QRInfo> clinic_list) {
            this.clinic_list = clinic_list;
        }

    }

}
