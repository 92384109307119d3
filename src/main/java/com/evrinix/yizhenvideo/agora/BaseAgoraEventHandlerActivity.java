package com.evrinix.yizhenvideo.agora;

import com.evrinix.yizhenvideo.BaseVideoActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Base of the call screen: receives the Agora engine events that AgoraMessageHandler forwards.
 * Every method does nothing here; the screen overrides the ones it needs. Events may come from
 * the engine's thread, so overrides touch views through runOnUiThread.
 */
public class BaseAgoraEventHandlerActivity extends BaseVideoActivity {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    /**
     * 远端用户离开（下线原因不往下传）
     */
    public void onUserOffline(int uid) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onUpdateSessionStats(IRtcEngineEventHandler.RtcStats stats) {
    }
}
