/*
 * Holds the department list response: data wraps a list of first-level departments, each an id and
 * a name, bound by field name.
 */
package com.evrinix.doctor.ui.disposeorder.bean;

import com.evrinix.doctor.bean.CommonBean;

import java.util.ArrayList;

/**
 * 科室列表(departmentListUrl)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{firstLevelDepartmentList:[{id, name}]}}。
 */
public class DepartmentListBean extends CommonBean {

    /**
     * Null when the response has no data object.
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
         * Null if the key is absent, so check it before iterating.
         */
        private ArrayList<FirstLevelDepartmentList> firstLevelDepartmentList;

        public ArrayList<FirstLevelDepartmentList> getFirstLevelDepartmentList() {
            return firstLevelDepartmentList;
        }

        public void setFirstLevelDepartmentList(ArrayList<FirstLevelDepartmentList> firstLevelDepartmentList) {
            this.firstLevelDepartmentList = firstLevelDepartmentList;
        }
    }

    public static class FirstLevelDepartmentList {

        /**
         * Ids are text; match them with equals, not as numbers.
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
