/*
 * Carries a drug specification result: ret and msg plus a nested Data holding drugCode, dosage,
 * frequency, taking type and specification count. All members are plain setters and getters with
 * no validation, and data stays null until setData is called.
 */
package com.evrinix.doctor.bean;

public class DrugSpecBean {

    private int ret;
    private String msg;
    private Data data;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * dosageUnit, specificationNum and takingType are raw ints defaulting to 0; no mapping of
         * their values exists here.
         */
        private int dosageUnit;
        private int specificationNum;
        /**
         * The string fields start as empty strings, so a fresh Data never returns null from them,
         * though passing null to a setter still stores null; dosageNum is text, so arithmetic on
         * it needs parsing first.
         */
        private String dosageNum = "";
        private String drugCode = "";
        private String frequency = "";
        private int takingType;

        public void setDosageUnit(int dosageUnit) {
            this.dosageUnit = dosageUnit;
        }

        public void setDosageNum(String dosageNum) {
            this.dosageNum = dosageNum;
        }

        public void setDrugCode(String drugCode) {
            this.drugCode = drugCode;
        }

        public void setSpecificationNum(int specificationNum) {
            this.specificationNum = specificationNum;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public void setTakingType(int takingType) {
            this.takingType = takingType;
        }

        public int getDosageUnit() {
            return dosageUnit;
        }

        public String getDosageNum() {
            return dosageNum;
        }

        public String getDrugCode() {
            return drugCode;
        }

        public String getFrequency() {
            return frequency;
        }

        public int getTakingType() {
            return takingType;
        }

        public int getSpecificationNum() {
            return specificationNum;
        }
    }
}
