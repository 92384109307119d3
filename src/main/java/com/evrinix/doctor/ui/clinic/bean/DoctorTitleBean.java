package com.evrinix.doctor.ui.clinic.bean;

import java.util.ArrayList;

/**
 * 医生职称列表(titleList)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{titleList:[{id, name}]}}。
 */
public class DoctorTitleBean {

    private int ret;// 接口返回状态，1为成功
    private String msg;// 接口返回信息
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private ArrayList<TitleList> titleList;

        public ArrayList<TitleList> getTitleList() {
            return titleList;
        }

        public void setTitleList(ArrayList<TitleList> titleList) {
            this.titleList = titleList;
        }
    }

    public static class TitleList {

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
