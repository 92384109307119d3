package com.evrinix.yizhenvideo.leancloud;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * App-side receiver of IM messages, set with LeancloudSDKManager.setmMessageHandler. The global
 * LeanCloudMessageHandler hands every message on to it before running the video protocol.
 */
public interface LeancloudSDKMessageCallback {

    void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);

    void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
