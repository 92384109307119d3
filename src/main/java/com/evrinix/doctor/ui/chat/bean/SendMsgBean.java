/*
 * Holds the reply to sending a chat message. The server-side id of the message is read through
 * getData().getRead_id().
 */
package com.evrinix.doctor.ui.chat.bean;

import com.evrinix.doctor.bean.CommonBean;

/**
 * 发送聊天消息(sendMsg)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{read_id}}，read_id 是这条消息在服务端的 id。
 */
public class SendMsgBean extends CommonBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * Declared as a long, so ids beyond the int range still fit; it stays 0 when never set.
         */
        private long read_id;

        public long getRead_id() {
            return read_id;
        }

        public void setRead_id(long read_id) {
            this.read_id = read_id;
        }
    }
}
