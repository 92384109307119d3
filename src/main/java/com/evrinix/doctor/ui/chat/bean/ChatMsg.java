/*
 * Holds one chat message as a mutable bean whose sender side, content kind and ids are all string
 * codes, alongside display data such as names and a face value. act_type, chat_content, chat_id,
 * chat_type and face start with non-null defaults, while the other string fields start as null.
 * chat_id stays "0" until set, and HistoryMsgBean.Data.getMax_id skips such ids when looking for
 * the newest message id.
 */
package com.evrinix.doctor.ui.chat.bean;

public class ChatMsg {

    public ChatMsg() {
    }

    /**
     * Side codes; act_type starts as "1", the same value as TYPE_ME.
     */
    public static final String TYPE_ME = "1";
    public static final String TYPE_OTHER = "0";

    /**
     * Content codes; chat_type starts as "0", the same value as MT_TEXT.
     */
    public static final String MT_TEXT = "0";
    public static final String MT_PIC = "1";
    public static final String MT_EVENT = "3";

    private String act_type = "1";
    /**
     * Empty rather than null, so reading the content before it is set gives "".
     */
    private String chat_content = "";

    /**
     * Stays 0 until setChat_send_time is called.
     */
    private long chat_send_time;
    private String chat_id = "0";
    private String chat_type = "0";
    /**
     * doctor_name and the doctorName field below are separate fields with their own accessors, so
     * setting one leaves the other unchanged.
     */
    private String doctor_id;
    private String doctor_name;

    // 服务器未发送的msg 本地自增ID号
    private long unSendId = 0;
    private String inquery_id;
    private String patient_id;
    private String user_name;
    private String face = "";
    /** 显示 聊天者名字 */
    private String doctorName;
    /** 以下针对的是显示 显示特殊的消息 */
    /** 显示 提示消息 */
    public static final String TYPE_TIP = "9999";
    /** 显示 隐藏的消息 */
    public static final String TYPE_HIDE = "10000";

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public long getUnSendId() {
        return unSendId;
    }

    /**
     * unSendId defaults to 0 and is independent of chat_id, so each can be set without touching
     * the other.
     */
    public void setUnSendId(long unSendId) {
        this.unSendId = unSendId;
    }

    public String getAct_type() {
        return act_type;
    }

    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }

    public String getChat_content() {
        return chat_content;
    }

    public void setChat_content(String chat_content) {
        this.chat_content = chat_content;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public long getChat_send_time() {
        return chat_send_time;
    }

    public void setChat_send_time(long chat_send_time) {
        this.chat_send_time = chat_send_time;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getInquery_id() {
        return inquery_id;
    }

    public void setInquery_id(String inquery_id) {
        this.inquery_id = inquery_id;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

}
