/*
 * Holds the parsed reply to an income records request: a ret code and a msg next to a Data
 * payload. The payload carries one page of income entries, the paging info and a total amount.
 * fastjson fills the nested types through their setters, and @JSONField maps the snake_case JSON
 * keys onto the camelCase fields.
 */
package com.evrinix.doctor.ui.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 我的收益
 */
public class IncomeRecordBean {
    private int ret;
    private String msg;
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

    /**
     * Payload under the data key; any of its three fields stays null when its key is missing from
     * the JSON.
     */
    public static class Data {
        @JSONField(name = "income_list")
        private
        List<IncomeList> incomeList;
        @JSONField(name = "page_info")
        private
        PageInfo pageInfo;
        /**
         * The total amount is kept as text, exactly as received, so any sum or formatting must
         * parse it first.
         */
        @JSONField(name = "total_amt")
        private
        String totalAmt;

        public void setIncomeList(List<IncomeList> incomeList) {
            this.incomeList = incomeList;
        }

        public List<IncomeList> getIncomeList() {
            return incomeList;
        }

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        public void setTotalAmt(String totalAmt) {
            this.totalAmt = totalAmt;
        }

        public String getTotalAmt() {
            return totalAmt;
        }
    }

    /**
     * One income entry; time, amount and type all stay strings, so sorting by time or adding
     * amounts up needs parsing by the caller.
     */
    public static class IncomeList {
        @JSONField(name = "create_time")
        private String createTime;
        @JSONField(name = "income_amt")
        private String incomeAmt;
        @JSONField(name = "income_type")
        private String incomeType;

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setIncomeAmt(String incomeAmt) {
            this.incomeAmt = incomeAmt;
        }

        public String getIncomeAmt() {
            return incomeAmt;
        }

        public void setIncomeType(String incomeType) {
            this.incomeType = incomeType;
        }

        public String getIncomeType() {
            return incomeType;
        }
    }

    /**
     * Page count and page size arrive as strings and must be parsed before they are compared with
     * a page index.
     */
    public static class PageInfo {
        @JSONField(name = "page_count")
        private String pageCount;
        @JSONField(name = "page_size")
        private String pageSize;

        public void setPageCount(String pageCount) {
            this.pageCount = pageCount;
        }

        public String getPageCount() {
            return pageCount;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public String getPageSize() {
            return pageSize;
        }
    }
}
