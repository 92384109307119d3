/*
 * Handles each incoming instant message for the video SDK: it logs the message, hands it to the
 * app callback registered on LeancloudSDKManager, then reads the JSON content and acts on its cmd
 * field. Messages are ignored when no LeanCloud id is known or when they come from that id. An
 * enter_room message is stored on AgoraVideoManager and answered with ask; ask is answered with
 * answer carrying whether a video is running; an answer with isInRoom "1" starts receiving video
 * when none runs here; video and video_cancel start or cancel a call. Every parse goes through
 * parseElem, so bad JSON ends handling with a log.
 */
package com.evrinix.yizhenvideo.leancloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.evrinix.yizhenvideo.agora.AgoraVideoManager;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMAnswerElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMAskElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMCancelElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMEnterElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMType;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMVideoElem;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

public class LeanCloudMessageHandler extends AVIMMessageHandler {

    public static final String TAG ="LeanCloudMessageHandler";

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        VideoLogUtils.e(TAG,"onMessgae    "+message.getContent());
        // Without an id neither the app callback nor the base handler runs; the id lookup may
        // first load the id from stored preferences.
        if(TextUtils.isEmpty(LeancloudSDKManager.getInstance().getLeancloudId())){
            //无LeanCloudID
            VideoLogUtils.videoLog("leancloudid=null "+" from id ="+message.getFrom()+"      "+message.getContent());
            return;
        }else {
            VideoLogUtils.videoLog("leancloudid "+" from id ="+message.getFrom()+"      "+message.getContent());
        }
        if(!TextUtils.isEmpty(LeancloudSDKManager.getInstance().getLeancloudId())&&LeancloudSDKManager.getInstance().getmMessageHandler()!=null){
            LeancloudSDKManager.getInstance().getmMessageHandler().onMessage(message,conversation,client);
        }
            // The app callback and the base handler both run before the self-check below, so they
            // also see messages this client sent itself.
            super.onMessage(message, conversation, client);
        String contentMessage =message.getContent();
        //无LeanCloudID或消息来自自己时不处理
        if(TextUtils.isEmpty(LeancloudSDKManager.getInstance().getLeancloudId())||LeancloudSDKManager.getInstance().getLeancloudId().equals(message.getFrom())){
            VideoLogUtils.videoLog("LeanCloudMessageHandler" + "no need check message from ");
            return ;
        }
        // Content is parsed first as the base LCIMElem only to read cmd, then parsed again as the
        // concrete type for that cmd.
        if(LeancloudSDKManager.getInstance().getApplicationContext()!=null&&!TextUtils.isEmpty(contentMessage)){
            LCIMElem lcimElem =parseElem(contentMessage,LCIMElem.class);
            if(lcimElem==null){
                VideoLogUtils.e(TAG,"invalid message content");
                return;
            }

            if(LCIMType.enter_room.toString().equals(lcimElem.getCmd())){

                LCIMEnterElem lcimEnterElem =parseElem(contentMessage,LCIMEnterElem.class);
                if(lcimEnterElem==null||lcimEnterElem.bizData==null){
                    VideoLogUtils.e(TAG,"invalid enter_room message");
                    return;
                }
                // Only one call at a time: the enter_room message is kept for the later answer
                // branch, which passes it to receiveVideo; while a video runs the message is only
                // logged.
                if(!AgoraVideoManager.getInstance().isVideoing()){
                    AgoraVideoManager.getInstance().setmLCIMEnterElem(lcimEnterElem);

                    LCIMAskElem askElem =new LCIMAskElem();
                    askElem.cmd =LCIMType.ask.toString();
                    // The ask goes back on the same conversation and copies roomID and time from
                    // the enter_room payload; toID is this client's own id, and isInRoom is always
                    // "1" here.
                    askElem.bizData.conversationID=conversation.getConversationId();
                    askElem.bizData.isInRoom="1";
                    askElem.bizData.roomID =lcimEnterElem.bizData.roomID;
                    askElem.bizData.time =lcimEnterElem.bizData.time;
                    askElem.bizData.toID =LeancloudSDKManager.getInstance().getLeancloudId();
                    String askJson =JSON.toJSONString(askElem);
                    AgoraVideoManager.getInstance().sendAskMessage(LeancloudSDKManager.getInstance().getLeancloudId(),conversation.getConversationId(),JSON.toJSONString(askElem));
                    VideoLogUtils.e(TAG,"Ask messgae content ="+askJson);
                }else{
                    VideoLogUtils.e(TAG,"is videoing");
                }
            }else  if(LCIMType.ask.toString().equals(lcimElem.cmd)){

                LCIMAskElem lcimAskElem =parseElem(contentMessage,LCIMAskElem.class);
                if(lcimAskElem==null||lcimAskElem.bizData==null){
                    VideoLogUtils.e(TAG,"invalid ask message");
                    return;
                }
                LCIMAnswerElem answerElem =new LCIMAnswerElem();
                answerElem.cmd =LCIMType.answer.toString();
                answerElem.bizData.conversationID =conversation.getConversationId();
                // isInRoom reports this client's own state: "1" while a video is running, else
                // "0". For example, an ask arriving mid-call yields an answer with isInRoom "1".
                if(AgoraVideoManager.getInstance().isVideoing()){
                    answerElem.bizData.isInRoom="1";
                }else {
                    answerElem.bizData.isInRoom ="0";
                }
                //房间号
                answerElem.bizData.roomID = lcimAskElem.bizData.roomID;
                answerElem.bizData.toID = LeancloudSDKManager.getInstance().getLeancloudId();
                String answer =JSON.toJSONString(answerElem);
                AgoraVideoManager.getInstance().sendAnswerMessage(LeancloudSDKManager.getInstance().getLeancloudId(),conversation.getConversationId(),answer);
                VideoLogUtils.e(TAG,"Answer messgae content ="+answer);
            }else if(LCIMType.answer.toString().equals(lcimElem.cmd)){
                //receiving
                LCIMAnswerElem answerElem =parseElem(contentMessage,LCIMAnswerElem.class);
                if(answerElem==null||answerElem.bizData==null){
                    VideoLogUtils.e(TAG,"invalid answer message");
                    return;
                }
                // Video starts only when the answer says "1" and no video runs here; it uses
                // whatever enter_room message was last stored on AgoraVideoManager.
                if("1".equals(answerElem.bizData.isInRoom) && !AgoraVideoManager.getInstance().isVideoing()){
                    AgoraVideoManager.getInstance().receiveVideo(AgoraVideoManager.getInstance().getmLCIMEnterElem());
                }else {
                    VideoLogUtils.e(TAG, " no  at room");
                }
                VideoLogUtils.e(TAG,"receiveing success messgae content ="+contentMessage);

            }else  if(LCIMType.video.toString().equals(lcimElem.cmd)){
                //call video
                LCIMVideoElem videoElem =parseElem(contentMessage,LCIMVideoElem.class);
                if(videoElem==null){
                    VideoLogUtils.e(TAG,"invalid video message");
                    return;
                }
                // Passes the application context saved by initLeanCloud along with the parsed
                // message.
                AgoraVideoManager.getInstance().callvideo(LeancloudSDKManager.getInstance().getApplicationContext(), videoElem);

            }else if(LCIMType.video_cancel.toString().equals(lcimElem.cmd)){
                //video cancel
                LCIMCancelElem cancelElem =parseElem(contentMessage,LCIMCancelElem.class);
                if(cancelElem==null){
                    VideoLogUtils.e(TAG,"invalid video_cancel message");
                    return;
                }
                // cancelVideo gets the parsed message, and resetAgora then runs unconditionally in
                // this branch.
                AgoraVideoManager.getInstance().cancelVideo(cancelElem);

                    AgoraVideoManager.getInstance().resetAgora();
            }
        }else{
            // Reached when initLeanCloud has not set a context or the content is empty; the log
            // names only the context case.
            VideoLogUtils.e(TAG,"------ context =null");
        }


    }

    /**
     * Parses content into clazz with fastjson; a JSONException is logged and turned into null,
     * which every caller checks before use. Other runtime exceptions are not caught here.
     */
    private static <T> T parseElem(String content, Class<T> clazz) {
        try {
            return JSON.parseObject(content, clazz);
        } catch (JSONException e) {
            VideoLogUtils.e(TAG, "parse message fail " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        VideoLogUtils.e(TAG,"onMessageReceipt     "+message.getContent());
        // Receipts skip the id checks of onMessage: the app callback gets them whenever one is
        // registered, then the base handler runs.
        if(LeancloudSDKManager.getInstance().getmMessageHandler()!=null){
            LeancloudSDKManager.getInstance().getmMessageHandler().onMessageReceipt(message,conversation,client);
        }
        super.onMessageReceipt(message, conversation, client);
    }
}
