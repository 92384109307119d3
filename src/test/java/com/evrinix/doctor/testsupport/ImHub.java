package com.evrinix.doctor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.video.VideoSevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The LeanCloud stand-in's hub as tests see it: the other side (patient or service) is another IM client
 * in this process. The hub is static and outlives each test's application, so reset() comes first.
 */
public final class ImHub {

    private ImHub() {
    }

    /**
     * Closes and forgets the clients of earlier tests, keeps only the message handler registered by this
     * test's DoctorApplication (the newest), as one process start would have, and lets the message
     * database open again in this test's data directory.
     */
    @SuppressWarnings("unchecked")
    public static void reset() {
        try {
            Field clientsField = AVIMClient.class.getDeclaredField("clients");
            clientsField.setAccessible(true);
            List<AVIMClient> clients = (List<AVIMClient>) clientsField.get(null);
            synchronized (AVIMClient.class) {
                for (AVIMClient client : clients) {
                    client.close(null);
                }
                clients.clear();
            }
            Field handlersField = AVIMMessageManager.class.getDeclaredField("handlers");
            handlersField.setAccessible(true);
            Map<Class<?>, List<AVIMMessageHandler>> handlers = (Map<Class<?>, List<AVIMMessageHandler>>) handlersField.get(null);
            synchronized (AVIMMessageManager.class) {
                List<AVIMMessageHandler> list = handlers.get(AVIMMessage.class);
                if (list != null && list.size() > 1) {
                    list.subList(0, list.size() - 1).clear();
                }
            }
            Field dbField = LeanCloudMessageDB.class.getDeclaredField("dbHelper");
            dbField.setAccessible(true);
            synchronized (LeanCloudMessageDB.class) {
                SQLiteOpenHelper db = (SQLiteOpenHelper) dbField.get(null);
                if (db != null) {
                    db.close();
                }
                dbField.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates VideoSevice from the last start intent the app sent, as the system would. */
    public static VideoSevice startVideoService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (VideoSevice.class.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        if (intent == null) {
            throw new AssertionError("the app started no VideoSevice");
        }
        return Robolectric.buildService(VideoSevice.class, intent).create().startCommand(0, 1).get();
    }

    /** The service's IM client sends content into the conversation (it opens first if needed). */
    public static void serviceSends(String conversationId, String content) {
        AVIMClient service = AVIMClient.getInstance("service", "server");
        service.open(null);
        AVIMMessage message = new AVIMMessage();
        message.setContent(content);
        service.getConversation(conversationId).sendMessage(message, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A chat_msg as the service sends it; gotoInfo is itself a JSON string. */
    public static String chatMsg(String msg, String gotoType, String gotoInfo) {
        JSONObject groupInfo = new JSONObject();
        groupInfo.put("name", "notices");
        groupInfo.put("face", "");
        groupInfo.put("type", "1");
        JSONObject bizdata = new JSONObject();
        bizdata.put("uid", "service-user");
        bizdata.put("nickName", "Service");
        bizdata.put("face", "");
        bizdata.put("userType", "3");
        bizdata.put("msg", msg);
        bizdata.put("style", "1");
        bizdata.put("gotoType", gotoType);
        bizdata.put("gotoInfo", gotoInfo);
        bizdata.put("groupInfo", groupInfo);
        JSONObject elem = new JSONObject();
        elem.put("cmd", "chat_msg");
        elem.put("bizdata", bizdata);
        return elem.toJSONString();
    }
}
