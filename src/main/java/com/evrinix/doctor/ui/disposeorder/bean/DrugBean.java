package com.evrinix.doctor.ui.disposeorder.bean;

import java.io.Serializable;

//处方单
public class DrugBean implements Serializable{

    /**
     * No JSON annotations, so any key is the field name as written: isCanMakeRecipe stays
     * camelCase while the others are snake_case.
     */
    public String inquery_id;
//        inquery_id: 诊断id
    public String isCanMakeRecipe;
//    isCanMakeRecipe：是否可以开处方 （0可以开  1不可以开）
    public String consult;
//        consult：咨询内容
    public String recipe_check;
//        recipe_check：症状诊断内容
    public String initial_check;
//        initial_check：初步诊断内容
    public String doctor_desc;
//        doctor_desc：医生附加描述

}
