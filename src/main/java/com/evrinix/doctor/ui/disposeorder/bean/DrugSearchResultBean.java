/*
 * Holds the parsed drug-search response: a status and a message wrap a Data object that pairs one
 * Pageinfo with a list of Druglist results. fastjson fills the objects through the setters, and
 * @JSONField annotations tie JSON keys to fields whose names differ in case or spelling. Unlike
 * the diagnosis details, none of these classes implement Serializable, and Data's list is bound to
 * the key drugList rather than drug_list. Paging values come as strings, while price,
 * prescription, taking type and specification count are parsed into numbers.
 */
package com.evrinix.doctor.ui.disposeorder.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 搜索药品的结果JavaBean
 */
public class DrugSearchResultBean {

    /**
     * A primitive, so it reads 0 when the key is absent.
     */
    private int ret;// 接口返回状态
    private String msg;// 接口返回信息
    /**
     * Null when the data key is missing, so callers must check it before reading paging or
     * results.
     */
    private Data data;// data数据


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
     * There are no annotations here, so the JSON keys must be exactly pageInfo and drugList, as
     * the accessor names spell them.
     */
    public static class Data {

        private Pageinfo pageInfo;
        /**
         * Null rather than empty when the key is absent.
         */
        private List<Druglist> drugList;

        public Pageinfo getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(Pageinfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        public List<Druglist> getDrugList() {
            return drugList;
        }

        public void setDrugList(List<Druglist> drugList) {
            this.drugList = drugList;
        }

    }

    /**
     * All four paging values are strings. Working out whether another page exists, for example
     * pageIndex 2 against totalPage 5, means parsing both values first.
     */
    public static class Pageinfo {
        /**
         * totalPage : 5
         * totalCount : 5
         * pageSize : 5
         * pageIndex : 5
         */

        @JSONField(name = "totalPage")
        private String totalPage;
        /**
         * Binds the camelCase key totalCount to the lower-case field. The accessors follow the
         * field spelling, so callers use getTotalcount.
         */
        @JSONField(name = "totalCount")
        private String totalcount;
        @JSONField(name = "pageSize")
        private String pagesize;
        @JSONField(name = "pageIndex")
        private String pageindex;

        public void setPagesize(String pagesize) {
            this.pagesize = pagesize;
        }

        public String getPagesize() {
            return pagesize;
        }

        public void setPageindex(String pageindex) {
            this.pageindex = pageindex;
        }

        public String getPageindex() {
            return pageindex;
        }

        public void setTotalcount(String totalcount) {
            this.totalcount = totalcount;
        }

        public String getTotalcount() {
            return totalcount;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }
    }

    /**
     * Mixes types: prescription, takingType and specificationNum are int, and the two prices are
     * double. Absent numeric keys therefore read as 0 and cannot be told apart from a real 0,
     * whereas absent String fields read as null.
     */
    public static class Druglist {
        /**
         * drug_code : ccbc76f5650a479a99381822c35d1734
         * drug_name : 拜新同/硝苯地平缓释片/硝苯地平控释片
         * specification : 30mg*6片*3板
         * productNo : ccbc76f5650a479a99381822c35d1734
         * productOriginalPrice : 47
         * store : 存储的信息
         * prescription : 1
         * taking_type : 1
         * specification_num : 0
         * price : 0
         * brand : 拜耳
         * vender_type : zhdl/twyf/yyyz/jqz/kyzd
         */

        @JSONField(name = "drug_code")
        private String drugCode;
        //        药品编码
        @JSONField(name = "drug_name")
        private String drugName;
//        药品名称
        private String specification;
//        药品的规格
        @JSONField(name = "productNo")
        private String productno;
//        productno：药品的条形码
        @JSONField(name = "productOriginalPrice")
        private double productoriginalprice;
//        productoriginalprice：药品的价格
        private String store;
//        store：药品的存储方式
        private int prescription;//是否需要处方(1：是0：不是)
//        prescription：是否需要处方
        @JSONField(name = "taking_type")
        private int takingType;
//        taking_type：配送方式
        @JSONField(name = "specification_num")
        private int specificationNum;
//        specification_num:规格数量
        private double price;
//        price：药品的价格
        @JSONField(name = "detail_url")
        private String detailUrl;
//        detail_url：信息的URL地址
        private String picture;
//        picture：图片地址
        private String brand;
//        brand：品牌信息
        @JSONField(name = "vender_type")
        private String venderType;

        /**
         * Has no annotation, so it is read from the key province.
         */
        private String province;//药品出售的省份

        private String drugDesc;//药品附加信息




        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getBrand() {
            return brand;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDrugCode(String drugCode) {
            this.drugCode = drugCode;
        }

        public String getDrugCode() {
            return drugCode;
        }



        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public String getDrugName() {
            return drugName;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getPicture() {
            return picture;
        }

        /**
         * prescription is an int here, while DrugListBean keeps prescription as a String.
         */
        public void setPrescription(int prescription) {
            this.prescription = prescription;
        }

        public int getPrescription() {
            return prescription;
        }

        /**
         * price and productoriginalprice are separate values, bound to the keys price and
         * productOriginalPrice. The doc comment above shows 47 for one and 0 for the other in the
         * same entry.
         */
        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice() {
            return price;
        }

        public void setProductno(String productno) {
            this.productno = productno;
        }

        public String getProductno() {
            return productno;
        }

        public void setProductoriginalprice(double productoriginalprice) {
            this.productoriginalprice = productoriginalprice;
        }

        public double getProductoriginalprice() {
            return productoriginalprice;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getProvince() {
            return province;
        }



        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getSpecification() {
            return specification;
        }

        /**
         * An int here, while DrugListBean stores specificationNum as the String "1" by default, so
         * copying between them needs a conversion.
         */
        public void setSpecificationNum(int specificationNum) {
            this.specificationNum = specificationNum;
        }

        public int getSpecificationNum() {
            return specificationNum;
        }

        public void setStore(String store) {
            this.store = store;
        }

        public String getStore() {
            return store;
        }

        /**
         * Bound to taking_type as an int, whereas DrugListBean holds takingType as text and
         * takingTypeCode as a string.
         */
        public void setTakingType(int takingType) {
            this.takingType = takingType;
        }

        public int getTakingType() {
            return takingType;
        }

        public String getDrugDesc() {
            return drugDesc;
        }

        public void setDrugDesc(String drugDesc) {
            this.drugDesc = drugDesc;
        }

        /**
         * Bound to vender_type and stays null when the key is absent.
         */
        public String getVenderType() {
            return venderType;
        }

        public void setVenderType(String venderType) {
            this.venderType = venderType;
        }
    }
}
