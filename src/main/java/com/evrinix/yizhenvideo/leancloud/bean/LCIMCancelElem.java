/*
 * The video_cancel message; fastjson maps these public fields by name, so they must match the JSON
 * keys.
 */
package com.evrinix.yizhenvideo.leancloud.bean;

/**
 * video_cancel 消息：一方挂断或未接通，通知对方关闭。
 * {"cmd":"video_cancel","bizData":{conversationID,roomID}}
 */
public class LCIMCancelElem extends LCIMElem {

    public BizData bizData = new BizData();

    public static class BizData {
        public String conversationID;
        public String roomID;
    }
}
