/*
 * Maps the bundled province and city file into a list of provinces, each with its city names. It
 * is plain data with no base class.
 */
package com.evrinix.doctor.ui.clinic.bean;

import java.util.List;

/**
 * 省市数据，JoinClinicActivity 从 assets/city.json 读取。
 * 格式：{"data":[{"state":"省名","cities":["市名", ...]}, ...]}，城市为 全部 时清除省市筛选。
 */
public class ProvinceCityBean {

    /**
     * Null if the file lacks the data key.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        private String state;// 省
        /**
         * The city names are kept in file order.
         */
        private List<String> cities;// 市

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public List<String> getCities() {
            return cities;
        }

        public void setCities(List<String> cities) {
            this.cities = cities;
        }
    }
}
