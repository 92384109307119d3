package com.evrinix.yizhenvideo.agora;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMCancelElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMEnterElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMVideoElem;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

/**
 * Holds the video state shared by the IM handler and the call screen, opens the call screen in
 * either role, and sends the call-signalling messages over LeanCloud.
 */
public class AgoraVideoManager {

    private static final String TAG = "AgoraVideoManager";

    /**
     * Extras read by AgoraVideoActivity.initBundleData.
     */
    private static final String EXTRA_VIDEO_CALL = "video_call";
    private static final String EXTRA_AGORA_PARAMS = "agora_parmas";

    private static AgoraVideoManager ourInstance = new AgoraVideoManager();

    public static AgoraVideoManager getInstance() {
        return ourInstance;
    }

    private AgoraVideoManager() {
    }

    /**
     * 是否正在视频（通话界面打开期间为 true）
     */
    private boolean isVideoing = false;

    /**
     * The enter_room element kept between the ask this side sends and the peer's answer.
     */
    private LCIMEnterElem mLCIMEnterElem;

    private VideoCancel mVideoCancel;

    /**
     * 对方挂断（video_cancel）的监听
     */
    public interface VideoCancel {
        void cancel(LCIMCancelElem elem);
    }

    public boolean isVideoing() {
        return isVideoing;
    }

    public void setVideoing(boolean videoing) {
        isVideoing = videoing;
    }

    public LCIMEnterElem getmLCIMEnterElem() {
        return mLCIMEnterElem;
    }

    public void setmLCIMEnterElem(LCIMEnterElem mLCIMEnterElem) {
        this.mLCIMEnterElem = mLCIMEnterElem;
    }

    public void setmVideoCancel(VideoCancel mVideoCancel) {
        this.mVideoCancel = mVideoCancel;
    }

    /**
     * 医生呼叫患者：打开通话界面，自己是呼叫方。
     */
    public void callvideo(Context context, LCIMVideoElem videoElem) {
        Intent intent = new Intent(context, AgoraVideoActivity.class);
        // The context may be the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_VIDEO_CALL, true);
        intent.putExtra(EXTRA_AGORA_PARAMS, videoElem);
        context.startActivity(intent);
    }

    /**
     * 患者呼叫医生：对方确认仍在房间后打开通话界面，自己是接听方。
     * Without a stored enter element (no enter_room came first) there is nothing to answer.
     */
    public void receiveVideo(LCIMEnterElem enterElem) {
        Context context = LeancloudSDKManager.getInstance().getApplicationContext();
        if (enterElem == null || context == null) {
            VideoLogUtils.e(TAG, "receiveVideo: no enter_room message or no context");
            return;
        }
        Intent intent = new Intent(context, AgoraVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_VIDEO_CALL, false);
        intent.putExtra(EXTRA_AGORA_PARAMS, enterElem);
        context.startActivity(intent);
    }

    /**
     * 收到对方挂断消息，交给当前通话界面判断是否是本房间。
     */
    public void cancelVideo(LCIMCancelElem cancelElem) {
        if (mVideoCancel != null) {
            mVideoCancel.cancel(cancelElem);
        }
    }

    /**
     * Forgets the pending enter_room, so a late answer can no longer open a call that was
     * cancelled or has ended. The videoing flag is left to the call screen.
     */
    public void resetAgora() {
        mLCIMEnterElem = null;
    }

    public void sendEnterMessage(String leancloudId, String conversationId, String content) {
        sendMessage(leancloudId, conversationId, content);
    }

    public void sendAskMessage(String leancloudId, String conversationId, String content) {
        sendMessage(leancloudId, conversationId, content);
    }

    public void sendAnswerMessage(String leancloudId, String conversationId, String content) {
        sendMessage(leancloudId, conversationId, content);
    }

    public void sendCancelMessage(String leancloudId, String conversationId, String content) {
        sendMessage(leancloudId, conversationId, content);
    }

    private void sendMessage(String leancloudId, String conversationId, String content) {
        // Without our id or the conversation there is no one to send to (e.g. the call screen
        // closed before it read its extras).
        if (TextUtils.isEmpty(leancloudId) || TextUtils.isEmpty(conversationId)) {
            VideoLogUtils.e(TAG, "message not sent, id=" + leancloudId + " conversationId=" + conversationId + " content=" + content);
            return;
        }
        LeancloudSDKManager.getInstance().sendLeancloudMessage(leancloudId, conversationId, content);
    }
}
