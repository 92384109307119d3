/*
 * Base message type; subclasses such as IMChatElem inherit the cmd field and getCmd.
 */
package com.evrinix.doctor.leancloud.imbean;

/**
 * 用于区分接收到的消息类型
 */
public class IMElem {

    /**
     * 消息cmd
     * 如果没有cmd,自动填充为IMElemType.invalid.toString()
     */
    public String cmd = IMElemType.invalid.toString();

    public String getCmd(){
        return cmd;
    }
}
