// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.AVIMConversation: a conversation as seen by one client.
// Sending goes through the in-process hub: the message reaches every other open client.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.util.List;
import java.util.UUID;

public class AVIMConversation {

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * Fails with an AVIMException when this conversation's client is not open. Otherwise the message gets the
     * sender's id, this conversation's id, a timestamp and a new message id, the callback gets done(null) and
     * every other open client receives a copy.
     */
    public void sendMessage(AVIMMessage message, final AVIMConversationCallback callback) {
        List<AVIMClient> receivers = AVIMClient.receiversFor(client);
        final AVIMException error;
        if (receivers == null) {
            error = new AVIMException("client " + client.clientId + " is not open");
        } else {
            error = null;
            message.setFrom(client.clientId);
            message.setConversationId(conversationId);
            message.setTimestamp(System.currentTimeMillis());
            message.setMessageId(UUID.randomUUID().toString().replace("-", ""));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(error);
                }
            }
        });
        if (receivers != null) {
            for (AVIMClient receiver : receivers) {
                AVIMMessageManager.deliver(message.copyForDelivery(), receiver.getConversation(conversationId), receiver);
            }
        }
    }
}
