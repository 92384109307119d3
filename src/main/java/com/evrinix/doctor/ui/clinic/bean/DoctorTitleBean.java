/*
 * Holds the doctor title list response: data wraps one list of id and name pairs, filled by field
 * name with no logic of its own.
 */
package com.evrinix.doctor.ui.clinic.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 医生职称列表(titleList)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{titleList:[{id, name}]}}。
 */
public class DoctorTitleBean extends CommonBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * Null when titleList is absent, so check it before iterating.
         */
        private ArrayList<TitleList> titleList;

        public ArrayList<TitleList> getTitleList() {
            return titleList;
        }

        public void setTitleList(ArrayList<TitleList> titleList) {
            this.titleList = titleList;
        }
    }

    public static class TitleList {

        /**
         * The id is kept as a String, so compare it with equals rather than numerically.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
