// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.AVIMClient: an IM client, connected to a message hub that
// lives in this process instead of the cloud. Open clients receive what other open clients send (see
// AVIMConversation.sendMessage). Only one client per id can be open: opening a second instance of an id that is
// already open takes the first one offline, and the event handler gets onClientOffline(first, 4111), as the
// service does for a login elsewhere. In one process a second instance of an id is made with another tag,
// e.g. getInstance(id, "web") while the app holds getInstance(id, "mobile"); it stands for the other device.
// All callbacks come on the main thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    /** onClientOffline code: the same client id was opened elsewhere. */
    static final int SESSION_CONFLICT = 4111;

    /** Every instance made, oldest first. */
    private static final List<AVIMClient> clients = new ArrayList<>();
    private static AVIMClientEventHandler clientEventHandler;

    final String clientId;
    private final String tag;
    private boolean open;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();

    private AVIMClient(String clientId, String tag) {
        this.clientId = clientId;
        this.tag = tag;
    }

    /** The open instance of this id, else the last one made, else a new instance without tag. */
    public static AVIMClient getInstance(String clientId) {
        synchronized (AVIMClient.class) {
            AVIMClient found = null;
            for (AVIMClient client : clients) {
                if (client.clientId.equals(clientId)) {
                    found = client;
                    if (client.open) {
                        break;
                    }
                }
            }
            if (found == null) {
                found = new AVIMClient(clientId, null);
                clients.add(found);
            }
            return found;
        }
    }

    /** One instance per id and tag: the same instance for every call with the same pair. */
    public static AVIMClient getInstance(String clientId, String tag) {
        synchronized (AVIMClient.class) {
            for (AVIMClient client : clients) {
                if (client.clientId.equals(clientId) && (tag == null ? client.tag == null : tag.equals(client.tag))) {
                    return client;
                }
            }
            AVIMClient client = new AVIMClient(clientId, tag);
            clients.add(client);
            return client;
        }
    }

    public static synchronized void setClientEventHandler(AVIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    private static synchronized AVIMClientEventHandler getClientEventHandler() {
        return clientEventHandler;
    }

    /**
     * Goes online. Any other open instance of the same id goes offline and the event handler hears
     * onClientOffline for it before this callback gets done(this, null).
     */
    public void open(final AVIMClientCallback callback) {
        final List<AVIMClient> replaced = new ArrayList<>();
        synchronized (AVIMClient.class) {
            if (!open) {
                for (AVIMClient client : clients) {
                    if (client != this && client.open && client.clientId.equals(clientId)) {
                        client.open = false;
                        replaced.add(client);
                    }
                }
                open = true;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                AVIMClientEventHandler handler = getClientEventHandler();
                if (handler != null) {
                    for (AVIMClient client : replaced) {
                        handler.onClientOffline(client, SESSION_CONFLICT);
                    }
                }
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
            }
        });
    }

    /** Goes offline: the client no longer receives messages and can't send until opened again. */
    public void close(final AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            open = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
            }
        });
    }

    public AVIMConversation getConversation(String conversationId) {
        synchronized (conversations) {
            AVIMConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                conversation = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, conversation);
            }
            return conversation;
        }
    }

    boolean isOpen() {
        synchronized (AVIMClient.class) {
            return open;
        }
    }

    /** The open clients other than sender, or null when sender itself is not open. */
    static synchronized List<AVIMClient> receiversFor(AVIMClient sender) {
        if (!sender.open) {
            return null;
        }
        List<AVIMClient> receivers = new ArrayList<>();
        for (AVIMClient client : clients) {
            if (client != sender && client.open) {
                receivers.add(client);
            }
        }
        return receivers;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
