/*
 * Background service that receives IM messages and forced-offline events for the signed-in doctor
 * and turns them into stored rows, notifications or a jump to the home screen. Each of onCreate,
 * onStartCommand and onStart registers this instance as both the message handler and the offline
 * handler on the shared SDK manager, and onDestroy clears both. Each message is parsed twice with
 * fastjson: first as a generic element to read its command, then, for chat messages, as a chat
 * element whose fields fill the user, group and per-conversation message tables. A local broadcast
 * receiver listens for the video-finish action and opens the home activity when the call flag in
 * its extras is false.
 */
package com.evrinix.doctor.video;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.db.LeanCloudDBConfig;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.leancloud.imbean.IMChatElem;
import com.evrinix.doctor.leancloud.imbean.IMElem;
import com.evrinix.doctor.leancloud.imbean.IMElemType;
import com.evrinix.doctor.tencentvideo.DoctorAVManager;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.utils.NotificationUtils;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.yizhenvideo.leancloud.ForceOffline;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKMessageCallback;

/**
 * 视频通话服务
 */
public class VideoSevice extends Service implements LeancloudSDKMessageCallback, ForceOffline {
    private static final String TAG = "VideoSevice";
    /**
     * Created in initBroadCastReceiver during onCreate and unregistered in onDestroy, so it is
     * null only before onCreate runs.
     */
    private BroadcastReceiver mVideoReceiver;
    public static final String VIDEO_FINISH = "video_finish";


    public VideoSevice() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service, so no client can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.e(TAG, "oncreate");
        // The same two registrations run again in onStartCommand and onStart, so every start sets
        // this instance once more as the receiver of messages and offline events.
        LeancloudSDKManager.getInstance().setmMessageHandler(this);
        LeancloudSDKManager.getInstance().setmClientOFF(this);
        super.onCreate();
        // Runs once per service instance, after super.onCreate; the matching unregister is in
        // onDestroy.
        initBroadCastReceiver();
    }

    private void initBroadCastReceiver() {
        mVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The home screen opens only when the extras hold a videoCall key set to false.
                // For example, extras {videoCall=false} open it, while no extras, extras without
                // the key, or videoCall=true only write the log line.
                if (bundle != null && bundle.containsKey("videoCall") && !bundle.getBoolean("videoCall", false)) {
                    Intent homeIntent = new Intent(getApplicationContext(), SlidingMenHomeActivity.class);
                    // A service has no activity task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                } else {
                    LogUtils.e(TAG, "iscalling =true");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinix.yizhenvideo.videofinish");
        // LocalBroadcastManager delivers only intents sent through the same manager inside this
        // app's process, not system-wide broadcasts with this action.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mVideoReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(TAG, "onStartCommand");
        LeancloudSDKManager.getInstance().setmMessageHandler(this);
        LeancloudSDKManager.getInstance().setmClientOFF(this);
        // START_STICKY asks the system to recreate the service after it is killed. Such a restart
        // can pass a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.e(TAG, "onstart");
        super.onStart(intent, startId);
        LeancloudSDKManager.getInstance().setmMessageHandler(this);
        LeancloudSDKManager.getInstance().setmClientOFF(this);
    }

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        LogUtils.e(TAG, "new Message =" + message.getContent());
        LogUtils.videoLog(message.getContent());
        // A message is handled only when the global home data holds an access token. Otherwise it
        // is logged as not logged in and dropped, and nothing is stored.
        HomeDataBean data = GlobalParameters.getInstance().getmHomeDataBean();
        if (data != null && data.getData() != null && data.getData().getAccessToken() != null) {

            // This first pass reads only the command. The same content string is parsed again into
            // the concrete type once the command is known.
            IMElem imElem = JSON.parseObject(message.getContent(), IMElem.class);
            // The comparison calls equals on the enum name, so a null command matches neither
            // branch, and any command other than these two is ignored.
            if (IMElemType.chat_msg.toString().equals(imElem.getCmd())) {
                IMChatElem chatElem = JSON.parseObject(message.getContent(), IMChatElem.class);

                //插入用户表
                ContentValues user = new ContentValues();
                // The three inserts run in a fixed order: the sender's user row, then the group
                // row for the conversation, then the message itself.
                user.put("user_id", chatElem.bizdata.uid);
                user.put("user_nickname", chatElem.bizdata.nickName);
                user.put("user_face", chatElem.bizdata.face);
                user.put("user_type", chatElem.bizdata.userType);
                LeanCloudMessageDB.insertUserTable(user);

                //插入群表
                ContentValues group = new ContentValues();
                // The group row is keyed by the conversation id, not by a payload field. It keeps
                // the raw JSON and the message timestamp as its last-message time.
                group.put("g_id", conversation.getConversationId());
                group.put("g_name", chatElem.bizdata.groupInfo.name);
                group.put("g_img", chatElem.bizdata.groupInfo.face);
                group.put("g_type", chatElem.bizdata.groupInfo.type);
                group.put("g_last_msg_time", message.getTimestamp());
                group.put("g_ext_string15", message.getContent());
                LeanCloudMessageDB.insertGroupTable(group);

                //插入消息表
                ContentValues content = new ContentValues();
                content.put("m_group_id", conversation.getConversationId());
                content.put("m_msg", chatElem.bizdata.msg);
                content.put("m_user_id", chatElem.bizdata.uid);
                content.put("m_server_id", message.getMessageId());
                content.put("m_group_type", chatElem.bizdata.groupInfo.type);
                content.put("m_user_name", chatElem.bizdata.nickName);
                content.put("m_click_state", 0);
                content.put("m_msg_read_state", 0);
                content.put("m_msg_style", chatElem.bizdata.style);
                content.put("m_ext_string16", message.getContent());
                content.put("m_msg_timeline", message.getTimestamp());
                content.put("m_ext_string3", chatElem.bizdata.gotoInfo);
                content.put("m_ext_int2", chatElem.bizdata.gotoType);
                content.put("m_ext_string1", chatElem.bizdata.face);
                // The table name is derived from the conversation id, so each conversation writes
                // to its own message table.
                LeanCloudMessageDB.insertMessageTable(LeanCloudDBConfig.getMessagesTableName(conversation.getConversationId()), content);
                // 把存好的消息交给已打开的消息界面和首页
                LeancloudManager.getInstance().notifyMessage(LeanCloudMessageDB.queryMessageTable(conversation.getConversationId(), 1).get(0));
            } else if (IMElemType.doctor_inquery_new.toString().equals(imElem.getCmd())) {
                //收到新的问诊单 1.通知栏提醒  2.改变状态栏问诊单的状态
                Intent intent = new Intent(DoctorApplication.getApp(), SlidingMenHomeActivity.class);
                // The intent is built on the application object rather than this service, and it
                // carries FLAG_ACTIVITY_NEW_TASK for launching from outside an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationUtils.showNotification(DoctorApplication.getApp(), intent, ResUtil.getString(R.string.notification_inquiry_title), ResUtil.getString(R.string.notification_inquiry_content));
                DoctorAVManager.getInstance().updateInquery(null);
            }
        } else {
            LogUtils.e(TAG, "user not login");
        }

    }

    /**
     * Delivery receipts are ignored.
     */
    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {

    }

    @Override
    public void onConnectionPaused(AVIMClient client) {
        // Pause and resume are only logged, and no state changes.
        LogUtils.d(TAG, "onConnectionPaused");
    }

    @Override
    public void onConnectionResume(AVIMClient client) {
        LogUtils.d(TAG, "onConnectionResume");
    }

    @Override
    public void onClientOffline(AVIMClient client, int code) {
        LogUtils.videoLog("VideoSeviceonClientOffline   code==" + code);
        // The offline flag is saved before any listener is called, so it is recorded even when no
        // listener is set.
        SharedPreferencesUtils.saveOfflineStatus(true);
        // When no offline listener is set, the saved preference flag is the only trace of the
        // event.
        if (LeancloudManager.getInstance().getLeanOffline() != null) {
            LeancloudManager.getInstance().getLeanOffline().forceOffline();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in initBroadCastReceiver, which runs in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mVideoReceiver);
        // The shared SDK manager lets go of this service; the next onCreate registers again.
        LeancloudSDKManager.getInstance().setmMessageHandler(null);
        LeancloudSDKManager.getInstance().setmClientOFF(null);
    }
}
