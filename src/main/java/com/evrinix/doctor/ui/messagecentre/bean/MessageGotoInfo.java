package com.evrinix.doctor.ui.messagecentre.bean;

/**
 * 【消息跳转】类
 */
public class MessageGotoInfo {
	/**
	 * web地址 UID 医生自己的UID
	 */
    public String url;
	/*门诊master_id*/
    public String clinicMasterId;
    /**
     * Unset fields stay null; nothing in this class fills defaults.
     */
    public String clinicId;
    public String uid;
}
