// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.AVIMMessage: a text message. Sending fills in the sender,
// conversation id, server timestamp and message id.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    private String content;
    private String from;
    private String conversationId;
    private long timestamp;
    private String messageId;

    public AVIMMessage() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getConversationId() {
        return conversationId;
    }

    void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** The copy each receiving client gets, of the same class when it has a no-arg constructor. */
    AVIMMessage copyForDelivery() {
        AVIMMessage copy;
        try {
            copy = getClass().newInstance();
        } catch (Exception e) {
            copy = new AVIMMessage();
        }
        copy.content = content;
        copy.from = from;
        copy.conversationId = conversationId;
        copy.timestamp = timestamp;
        copy.messageId = messageId;
        return copy;
    }
}
