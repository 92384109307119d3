/*
 * Message element whose payload is a MyDiagnosisListBean.InqueryList, created non-null, alongside
 * uid and userType strings.
 */
package com.evrinix.doctor.tencentvideo.bean;

import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;

public class YIMInqueryElem extends YIMElem {
    public String uid;
    public String userType;
    public MyDiagnosisListBean.InqueryList data = new MyDiagnosisListBean.InqueryList();


}
