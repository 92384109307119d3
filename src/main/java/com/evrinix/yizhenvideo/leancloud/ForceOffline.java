package com.evrinix.yizhenvideo.leancloud;

import com.avos.avoscloud.im.v2.AVIMClient;

/**
 * App-side receiver of the IM connection events, set with LeancloudSDKManager.setmClientOFF.
 * onClientOffline comes through LeancloudSDKManager.notifyClientOffline after the SDK was reset.
 */
public interface ForceOffline {

    void onConnectionPaused(AVIMClient client);

    void onConnectionResume(AVIMClient client);

    /**
     * 被强制下线（同一 id 在别处登录等），code 为 SDK 给出的原因码
     */
    void onClientOffline(AVIMClient client, int code);
}
