/*
 * Holds a response with a status code, a message and a Data object of display flags and state
 * codes. Its fields use snake_case names with matching getters such as getHas_record, so fastjson
 * binds the JSON keys has_record, recipe_status and so on without annotations. The fields sit
 * between the accessors, but their order has no effect on parsing.
 */
package com.evrinix.doctor.ui.disposeorder.bean;

/**
 * Desc:初始化信息
 */

public class FillDoctorAdviceBean {
    /**
     * A primitive, so it reads 0 when the key is absent.
     */
    private int ret;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Every value is a String, so flags and codes such as recipe_status must be compared as text,
     * and each is null when its key is missing.
     */
    public static class Data {
        private String proposal_show;

        public String getHas_record() {
            return has_record;
        }

        public void setHas_record(String has_record) {
            this.has_record = has_record;
        }

        private String has_record;
        private String diagnosis_show;

        public String getService_type() {
            return service_type;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
        }

        private String service_type;

        public String getRecipe_status() {
            return recipe_status;
        }

        public void setRecipe_status(String recipe_status) {
            this.recipe_status = recipe_status;
        }

        private String recipe_status;
        private String complaints_show;

        public String getComplaints_show() {
            return complaints_show;
        }

        public void setComplaints_show(String complaints_show) {
            this.complaints_show = complaints_show;
        }

        public String getDiagnosis_show() {
            return diagnosis_show;
        }

        public void setDiagnosis_show(String diagnosis_show) {
            this.diagnosis_show = diagnosis_show;
        }

        public String getProposal_show() {
            return proposal_show;
        }

        public void setProposal_show(String proposal_show) {
            this.proposal_show = proposal_show;
        }
    }
}
