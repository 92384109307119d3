package com.evrinix.yizhenvideo.leancloud.bean;

/**
 * 视频信令消息的公共部分：消息体是 fastjson 的 JSON 文本，cmd 取 LCIMType 的名字，
 * 各子类再带自己的 bizData。只用来读 cmd 时直接解析成本类。
 */
public class LCIMElem {

    /**
     * Messages without a cmd key keep Invalid, which matches no branch of the handler.
     */
    public String cmd = LCIMType.Invalid.toString();

    public String getCmd() {
        return cmd;
    }
}
