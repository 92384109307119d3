package com.evrinix.doctor.ui.chat.bean;

/**
 * 发送聊天消息(sendMsg)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{read_id}}，read_id 是这条消息在服务端的 id。
 */
public class SendMsgBean {

    private int ret;// 接口返回状态，1为成功
    private String msg;// 接口返回信息
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private long read_id;

        public long getRead_id() {
            return read_id;
        }

        public void setRead_id(long read_id) {
            this.read_id = read_id;
        }
    }
}
