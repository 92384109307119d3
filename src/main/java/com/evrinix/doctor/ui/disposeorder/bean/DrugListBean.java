/*
 * Holds one drug added to a prescription as public fields with no accessors, so any code holding
 * the object can change it directly.
 */
package com.evrinix.doctor.ui.disposeorder.bean;

import java.io.Serializable;

/**
 * 添加的处方药品bean
 */

public class DrugListBean implements Serializable{

    public String drug_code; // 药品编码
    public String drug_name; // 药品名称
    public String productNo; // 药品编码(数据接口不同返回的编码key不同)
    public String specification;// 规格
    /**
     * Each dosage field starts with a text value and a matching code, so a new instance already
     * carries a full default dosage.
     */
    public String specificationNum = "1"; // 用量
    public String takingType = "口服"; // 剂型
    public String takingTypeCode = "1"; // 剂型的CODE
    public String dosageNum = "1"; // 配药用量
    public String dosageUnit = "支"; // 单位
    public String dosageUnitCode = "10"; // 单位的code 10
    public String frequency = "每天三次";// 服药频率
    public String frequencyCode = "tid"; // 服药频率的code
    public String picture;
    public String brand;
    public String productUrl;
    public String prescription;
    public String drugDesc;// 药品附加信息

}
