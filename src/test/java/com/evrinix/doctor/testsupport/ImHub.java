package com.evrinix.doctor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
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
     * Closes and forgets the clients of earlier tests, and keeps only the message handler registered by
     * this test's DoctorApplication (the newest), as one process start would have.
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
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The session a successful login stores (its answer parsed as LoginActivity does). */
    public static void session(String imId, String doctorId) {
        String json = "{\"ret\":1,\"data\":{\"im_id\":\"" + imId + "\",\"access_token\":\"token-" + doctorId
                + "\",\"is_perfect\":\"1\",\"doctor\":{\"doctor_id\":\"" + doctorId + "\",\"check_status\":\"2\"}}}";
        GlobalParameters.getInstance().setmHomeDataBean(JSON.parseObject(json, HomeDataBean.class));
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
