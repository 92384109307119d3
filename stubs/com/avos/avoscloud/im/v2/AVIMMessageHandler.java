// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.AVIMMessageHandler: receives messages for a client once
// registered with AVIMMessageManager. The base methods do nothing; subclasses override and may call super.
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler {

    /** A message sent by another client arrived for client (main thread). */
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    /** A delivery receipt for a message client sent. The in-process hub sends no receipts. */
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    /** Hook for other IM events; the in-process hub raises none. */
    public void processEvent(int eventCode, Object subject, Object extra, Object eventObject) {
    }
}
