/*
 * Receives connection events for the LeanCloud instant messaging client as one shared handler,
 * which LeancloudSDKManager installs on every login. Pause and resume are only logged; going
 * offline also resets the video SDK, then passes the event to LeancloudSDKManager, which forwards
 * it to any registered ForceOffline listener.
 */
package com.evrinix.yizhenvideo.leancloud;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

public class AVIMClientManager extends AVIMClientEventHandler {

    public static final String TAG ="AVIMClientManager";

    private AVIMClientManager(){

    }
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final  AVIMClientManager instance =new AVIMClientManager();

    public static AVIMClientManager getInstance(){
        return instance;
    }

    @Override
    public void onConnectionPaused(AVIMClient avimClient) {
        VideoLogUtils.d(TAG, "onConnectionPaused");
        VideoLogUtils.videoLog("AVIMClientManager" + "onConnectionPaused");
    }

    @Override
    public void onConnectionResume(AVIMClient avimClient) {
        VideoLogUtils.d(TAG,"onConnectionResume");
        VideoLogUtils.videoLog("AVIMClientManager" + "onConnectionResume");
    }

    @Override
    public void onClientOffline(AVIMClient avimClient, int code) {
        VideoLogUtils.d(TAG,"onClientOffline"+"   code=="+code);
        VideoLogUtils.videoLog("AVIMClientManager" + "onClientOffline" + "   code==" + code);


        // The video SDK is reset before listeners are told, and only when a context is present;
        // the notify call runs either way.
        if (EvriNixVideoManager.getInstance().getContext() != null) {
            EvriNixVideoManager.getInstance().resetVideoSDK(EvriNixVideoManager.getInstance().getContext());
        }
        LeancloudSDKManager.getInstance().notifyClientOffline(avimClient, code);
    }



}
