/*
 * The ask signalling message; fastjson maps the public fields by name, so renaming bizData or any
 * field changes the JSON keys read and written.
 */
package com.evrinix.yizhenvideo.leancloud.bean;

/**
 * ask 消息：收到 enter_room 后询问对方是否还在房间。
 * {"cmd":"ask","bizData":{conversationID,isInRoom,roomID,time,toID}}
 */
public class LCIMAskElem extends LCIMElem {

    public BizData bizData = new BizData();

    public static class BizData {
        public String conversationID;
        /**
         * "1" 在房间  "0" 不在
         */
        public String isInRoom;
        public String roomID;
        public String time;
        /**
         * 发出询问一方的 LeanCloud id
         */
        public String toID;
    }
}
