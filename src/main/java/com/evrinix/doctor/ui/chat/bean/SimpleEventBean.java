package com.evrinix.doctor.ui.chat.bean;

/**
 * event_data 为纯文字的 event 消息，如 {"event_id":1001,"event_data":"..."}。
 */
public class SimpleEventBean extends EventRootBean
{

    public String event_data;

}
