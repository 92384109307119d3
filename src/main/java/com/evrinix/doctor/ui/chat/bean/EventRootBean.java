package com.evrinix.doctor.ui.chat.bean;

/**
 * 只针对event 消息
 */
public class EventRootBean
{

    /**
     * The public field and its accessors read and write the same value.
     */
    public int event_id;

    /**
     * @return the event_id
     */
    public int getEvent_id()
    {
        return event_id;
    }

    /**
     * @param event_id
     *            the event_id to set
     */
    public void setEvent_id(int event_id)
    {
        this.event_id = event_id;
    }

}
