/*
 * Holds the process-wide LeanCloud state for the video SDK: the app context, this client's id, a
 * login flag, and the callbacks for incoming messages and forced offline. initLeanCloud must run
 * first, since it sets the context used to store and read the id and registers
 * LeanCloudMessageHandler for incoming messages. Login and logout open or close the client
 * asynchronously and set isLogin in their callbacks; each retries at once after a failure, up to
 * MAX_RETRY attempts, with its own counter. sendLeancloudMessage sends one message on a
 * conversation and, on failure, logs in again and resends.
 */
package com.evrinix.yizhenvideo.leancloud;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.evrinix.yizhenvideo.constants.ConfigSDK;
import com.evrinix.yizhenvideo.utils.SPUtils;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

public class LeancloudSDKManager  {

    /**
     * Client tag passed as the second argument to AVIMClient.getInstance for login, logout and the
     * resend path.
     */
    private static final String LEANCLOUD_TAG ="mobile";
    private boolean isLogin =false;

    /**
     * Cached client id; set by login, cleared by a successful logout, and reloaded from stored
     * preferences by getLeancloudId when empty.
     */
    private String mLeancloudId ;

    private static final int MAX_RETRY =3;
    /**
     * Counts consecutive login failures; reset on success and on giving up.
     */
    private int mCurrentRetry =0 ;
    private static final String TAG = "LeancloudManager";

    private int mLogoutRetry =0 ;
    /**
     * Result of the last completed test save; false until one succeeds.
     */
    protected boolean testFlag =false;
    private int mMessageRetry =0;

    private LeancloudSDKMessageCallback mMessageHandler;

    private ForceOffline mClientOFF ;

    private Context mContext;

    public void setmClientOFF(ForceOffline mClientOFF) {
        this.mClientOFF = mClientOFF;
    }
    /**
     * Called by AVIMClientManager.onClientOffline after the video SDK reset; with no listener set,
     * the event is dropped.
     */
    public void notifyClientOffline(AVIMClient avimClient, int code){
        if(mClientOFF!=null){
            mClientOFF.onClientOffline(avimClient,code);
        }
    }


    public void setmMessageHandler(LeancloudSDKMessageCallback  messageHandler) {
        this.mMessageHandler = messageHandler;
    }

    public LeancloudSDKMessageCallback getmMessageHandler() {
        return mMessageHandler;
    }

    public Context getApplicationContext(){
        return mContext;
    }

    /**
     * Returns the cached id, reading the stored one when the cache is null or empty; so after a
     * logout clears the cache, the next call reads back whatever id is still stored.
     */
    public String getLeancloudId() {
        if(TextUtils.isEmpty(mLeancloudId)){
            mLeancloudId  =SPUtils.getLeancloudId(mContext);
        }
        VideoLogUtils.e(TAG,"mLeancloud Id =" +mLeancloudId);
        return mLeancloudId;
    }

    private static LeancloudSDKManager ourInstance = new LeancloudSDKManager();

    public static LeancloudSDKManager getInstance() {
        return ourInstance;
    }

    private LeancloudSDKManager() {
    }

    /**
     * Each call creates and registers a new LeanCloudMessageHandler for AVIMMessage.
     */
    public void initLeanCloud(Context context){

        mContext =context;
        AVOSCloud.initialize(context, ConfigSDK.getInstance().LEANCLOUD_APPID, ConfigSDK.getInstance().LEANCLOUD_APPKEY);
        AVIMMessageManager.registerMessageHandler(AVIMMessage.class, new LeanCloudMessageHandler());


    }


    // [begin] 用户登录
    private void loginLeancloud(String leanDoctorId, String osType) {

        // The id is cached and stored before the empty check, so an empty id still overwrites the
        // stored one.
        this.mLeancloudId=leanDoctorId;
        SPUtils.setLeancloudId(mContext,mLeancloudId);
        VideoLogUtils.e(TAG,"loginLeancloud______"+leanDoctorId);
        if (TextUtils.isEmpty(leanDoctorId)) {
            VideoLogUtils.e(TAG, "--- LeanCloud uniqueId=null");
            return;
        }

        // Installed before open so connection events from this session go to AVIMClientManager.
        AVIMClient imClient = AVIMClient.getInstance(leanDoctorId, osType);
        //注册监听
        AVIMClient.setClientEventHandler(AVIMClientManager.getInstance());
        /*
         * 每次你的App被完全关闭，或者下线以前，登出即可，当它上线时再打开。
         */
        imClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    //登录成功

                    isLogin =true;
                    mCurrentRetry =0;
                    VideoLogUtils.e(TAG,"Leancloud login  success");
                    VideoLogUtils.videoLog(TAG+"Leancloud login  success");
                } else {
                    isLogin =false;
                    //登录的重试逻辑
                    mCurrentRetry++;
                    VideoLogUtils.e(TAG,"Leancloud login fail retry="+mCurrentRetry);

                    VideoLogUtils.videoLog(TAG+"Leancloud login fail "+e.getMessage() +"retry="+mCurrentRetry);


                    // With MAX_RETRY 3 there are at most three attempts: failures 1 and 2 retry at
                    // once, and failure 3 stops. The counter resets on success and on giving up,
                    // so a later login gets its three attempts again.
                    if(!(mCurrentRetry<MAX_RETRY)){
                        mCurrentRetry =0;

                        return ;
                    }
                    // Each retry calls this method again straight from the callback, with no
                    // delay, and stores the id again.
                    loginLeancloud(leanDoctorId,osType);
                }

            }
        });
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Reads the stored id through the given context rather than the cached one, and logs in with
     * the default tag.
     */
    public void checkStatus(Context context){
        String id =SPUtils.getLeancloudId(context);
        if(!TextUtils.isEmpty(id)){
            // Logs in again only when an id is stored and isLogin is false; isLogin changes only
            // in the open and close callbacks or through setLogin.
            if(!isLogin){
                //重新登录
                loginLeancloud(id);
            }
        }

    }

    public void loginLeancloud(String leanDoctorId) {
        loginLeancloud(leanDoctorId,LEANCLOUD_TAG);
    }

    public void logoutLeancloud(String leanDoctorId) {
        logoutLeancloud(leanDoctorId,LEANCLOUD_TAG);
    }
    // [end] 用户登录

    // [begin] 用户登出
    private void logoutLeancloud(String leanDoctorId, String osType) {
        // An empty id returns at once without touching isLogin or the cached id.
        if (TextUtils.isEmpty(leanDoctorId)) {
            VideoLogUtils.e(TAG, "--- doctorId=null");
            return;
        }
        AVIMClient imClientLogout = AVIMClient.getInstance(leanDoctorId, osType);
        //登出
        imClientLogout.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    //登出成功
                    mLeancloudId =null;
                    // The cached id and isLogin are cleared; the caller clears the stored id.
                    isLogin =false;
                    mLogoutRetry =0;
                    VideoLogUtils.e(TAG,"Leancloud logout  success");

                    VideoLogUtils.videoLog(TAG+"Leancloud logout  success");
                }else{
                    //登出失败，重新登出
                    mLogoutRetry++;
                    VideoLogUtils.e(TAG,"Leancloud logout fail retry="+mLogoutRetry );

                    VideoLogUtils.videoLog(TAG + "Leancloud logout fail " + e.getMessage() + "retry=" + mLogoutRetry);
                    // Same limit as login: with MAX_RETRY 3 the close is tried at most three
                    // times, then the counter resets and isLogin keeps its value.
                    if(!(mLogoutRetry<MAX_RETRY)){
                        mLogoutRetry =0;

                        return ;
                    }
                    logoutLeancloud(leanDoctorId,osType);
                }

            }
        });

    }
    // [end] 用户登出


    //测试LeanCloud存储
    public boolean testLeancloud(){
        // Saves a test object in the background; the method returns testFlag as it stands at call
        // time, and the callback sets it later from the save result.
        AVObject testObject = new AVObject("TestObject");
        testObject.put("words","Hello World!");
        testObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    VideoLogUtils.d("saved","success!");
                    testFlag =true;
                }else {
                    VideoLogUtils.e(TAG,"leancloud fail");
                    testFlag =false;
                }
            }
        });
        return testFlag;
    }

    public void sendLeancloudMessage(String leanDoctorId,String conversationID,String messageContent){
        VideoLogUtils.e(TAG,"uid="+leanDoctorId+"conversationId="+conversationID+ "            content="+messageContent);
        AVIMClient imClientIn = AVIMClient.getInstance(leanDoctorId);

        // The message's from field is set to the same id that LeanCloudMessageHandler compares
        // with its own id to skip a client's own messages.
        AVIMConversation conversation = imClientIn.getConversation(conversationID);
        AVIMMessage message = new AVIMMessage();
        message.setContent(messageContent);
        message.setFrom(leanDoctorId);
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    mMessageRetry =0;
                    VideoLogUtils.e(TAG,"message send success");
                    VideoLogUtils.videoLog(TAG + "message send success" + messageContent);
                } else {
                    mMessageRetry++;
                    //消息发送失败，重新登录后重试
                    loginLeancloud(leanDoctorId);
                    VideoLogUtils.e(TAG,"message send fail  num ="+mMessageRetry);
                    VideoLogUtils.videoLog(TAG + "message send fail  num =" + mMessageRetry + messageContent);

                    // The resend waits until the client is open again. The counter is shared by
                    // all messages and reset on success or when a message is given up. With
                    // MAX_RETRY 3, failures 1 and 2 are resent, and failure 3 gives the message up.
                    if(mMessageRetry<MAX_RETRY){
                        AVIMClient.getInstance(leanDoctorId, LEANCLOUD_TAG).open(new AVIMClientCallback() {
                            @Override
                            public void done(AVIMClient client, AVIMException e) {
                                // The resend runs whatever the open result; if it fails, this
                                // callback runs again and counts toward the limit.
                                sendLeancloudMessage(leanDoctorId, conversationID, messageContent);
                            }
                        });
                    }else{
                        mMessageRetry =0;
                    }


                }
            }
        });

    }
}
