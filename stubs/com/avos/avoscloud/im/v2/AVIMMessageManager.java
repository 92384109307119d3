// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.AVIMMessageManager: the handlers registered per message
// class. Any number of handlers can be registered for one class; each gets every message of that class (or a
// subclass) that reaches an open client, on the main thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {

    private static final Map<Class<? extends AVIMMessage>, List<AVIMMessageHandler>> handlers = new LinkedHashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        List<AVIMMessageHandler> list = handlers.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(clazz, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public static synchronized void unregisterMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        List<AVIMMessageHandler> list = handlers.get(clazz);
        if (list != null) {
            list.remove(handler);
        }
    }

    private static synchronized List<AVIMMessageHandler> handlersFor(Class<?> messageClass) {
        List<AVIMMessageHandler> found = new ArrayList<>();
        for (Map.Entry<Class<? extends AVIMMessage>, List<AVIMMessageHandler>> entry : handlers.entrySet()) {
            if (entry.getKey().isAssignableFrom(messageClass)) {
                for (AVIMMessageHandler handler : entry.getValue()) {
                    if (!found.contains(handler)) {
                        found.add(handler);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Posts the message to the handlers registered at delivery time, on behalf of receiver, unless the
     * receiver has gone offline by then.
     */
    static void deliver(final AVIMMessage message, final AVIMConversation conversation, final AVIMClient receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!receiver.isOpen()) {
                    return;
                }
                for (AVIMMessageHandler handler : handlersFor(message.getClass())) {
                    handler.onMessage(message, conversation, receiver);
                }
            }
        });
    }
}
