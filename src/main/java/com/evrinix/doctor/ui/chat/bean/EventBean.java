package com.evrinix.doctor.ui.chat.bean;

/**
 * event 消息(chat_type 为 3)的内容，由 Gson 解析：
 * {"event_id":2002,"event_data":{"content":"...","recipe_id":123}}。
 * 1001 的 event_data 是字符串，先按 SimpleEventBean 解析后再放进 content。
 */
public class EventBean extends EventRootBean
{

    public EventData event_data;

    public static class EventData
    {
        /**
         * 提示或消息文字
         */
        public String content;
        /**
         * 处方 id，2002 消息用来打开电子处方；数字或字符串都可以
         */
        public String recipe_id;
    }

}
