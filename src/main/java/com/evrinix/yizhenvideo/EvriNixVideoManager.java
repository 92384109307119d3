/*
 * An eagerly created singleton holding SDK-wide state: a VideoCallBack and a Context that other
 * classes read, such as NetTestHelper, which takes its Volley queue from getContext. initVideoSDK
 * stores the application context and logs into Leancloud with the given id. resetVideoSDK logs out
 * with the stored id and clears it. callVideo wraps a VideoElem in an LCIMVideoElem tagged with
 * the video type and hands it to AgoraVideoManager.
 */
package com.evrinix.yizhenvideo;

import android.content.Context;
import android.text.TextUtils;

import com.evrinix.yizhenvideo.agora.AgoraVideoManager;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMType;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMVideoElem;
import com.evrinix.yizhenvideo.utils.SPUtils;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

public class EvriNixVideoManager {

    private static final String TAG = "EvriNixVideoManager";

    private static EvriNixVideoManager ourInstance = new EvriNixVideoManager();

    public static EvriNixVideoManager getInstance() {
        return ourInstance;
    }

    private EvriNixVideoManager() {
    }

    private VideoCallBack mVideoCallBack;
    public VideoCallBack getVideoCallBack() {
        return mVideoCallBack;
    }
    public void setVideoCallBack(VideoCallBack videoCallBack){
        this.mVideoCallBack = videoCallBack;
    }

    /**
     * Call this before any NetTestHelper request, because those requests build their queue from
     * the Context stored here.
     */
    public void initVideoSDK(Context context,String leancloudId){
        mContext = context.getApplicationContext();
        LeancloudSDKManager.getInstance().loginLeancloud(leancloudId);
    }

    public void resetVideoSDK(Context context){

        // Logout is skipped when the stored id is null or empty, but the stored id is cleared in
        // every case.
        String id = SPUtils.getLeancloudId(context);
        if(!TextUtils.isEmpty(id)){
            LeancloudSDKManager.getInstance().logoutLeancloud(id);
        }
        SPUtils.clearLeancloudId(context);
    }

    private Context mContext;

    public void call(Context context, LCIMVideoElem videoElem) {
        // Unlike the other setters, this stores the given context as it is rather than its
        // application context, and it replaces any earlier one.
        mContext = context;
    }

    public void startTestActivity(Context context){


    }

    public void callVideo(Context context,VideoElem videoElem){
        // The application context is stored, while the caller's own context is the one passed on
        // to AgoraVideoManager.
        mContext = context.getApplicationContext();
        LCIMVideoElem videoMessage = new LCIMVideoElem();
        videoMessage.cmd = LCIMType.video.toString();
        videoMessage.bizData = videoElem;

        AgoraVideoManager.getInstance().callvideo(context, videoMessage);
    }

    public Context getContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        // The first context stored wins: later calls only log an error and leave the existing
        // context in place.
        if(this.mContext==null)
            this.mContext = mContext;
        else VideoLogUtils.e(TAG,"mcontext!=null");
    }
}
