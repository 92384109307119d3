/*
 * Relays the RTC engine's callbacks to whichever call screen was last passed to setActivity, so
 * one engine handler can serve successive screens. Every callback follows the same pattern: it
 * copies the screen field into a local, checks it for null and calls the matching screen method.
 */
package com.evrinix.yizhenvideo.agora;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Engine event handler given to RtcEngine.create. It forwards each event to the attached call
 * screen; with no screen attached (after setActivity(null)) events are dropped.
 */
public class AgoraMessageHandler extends IRtcEngineEventHandler {

    /**
     * Replaced by setActivity; null means no screen is attached.
     */
    private BaseAgoraEventHandlerActivity mActivity;

    public AgoraMessageHandler() {
    }

    public void setActivity(BaseAgoraEventHandlerActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // The field is read once, so the null check and the call use the same screen even if
        // setActivity runs in between; the other callbacks rely on the same copy.
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // The reason code is not passed on; the screen only learns which uid left.
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onUserOffline(uid);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onLeaveChannel(stats);
        }
    }

    @Override
    public void onError(int err) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onError(err);
        }
    }

    @Override
    public void onUpdateSessionStats(RtcStats stats) {
        BaseAgoraEventHandlerActivity activity = mActivity;
        if (activity != null) {
            activity.onUpdateSessionStats(stats);
        }
    }
}
