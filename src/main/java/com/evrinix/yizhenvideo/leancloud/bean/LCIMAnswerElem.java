package com.evrinix.yizhenvideo.leancloud.bean;

/**
 * answer 消息：对 ask 的回复。
 * {"cmd":"answer","bizData":{conversationID,isInRoom,roomID,toID}}
 */
public class LCIMAnswerElem extends LCIMElem {

    public BizData bizData = new BizData();

    public static class BizData {
        public String conversationID;
        /**
         * "1" 回复方正在视频（在房间）  "0" 不在
         */
        public String isInRoom;
        /**
         * 原样带回 ask 里的房间号
         */
        public String roomID;
        /**
         * 回复方的 LeanCloud id
         */
        public String toID;
    }
}
