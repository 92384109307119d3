// Stand-in for the Getui push SDK entry point (com.igexin.sdk.PushManager), which no registry serves. There is
// no push service: initialize gives the app a client id, made once per process, through the broadcast the app
// listens for ("com.igexin.sdk.action.local" with int extra "action" 10002 and String extra "clientid").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    private static final String ACTION_LOCAL = "com.igexin.sdk.action.local";
    private static final int ACTION_GET_CLIENTID = 10002;

    private static final PushManager instance = new PushManager();

    private String clientId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Each call delivers the client id again, to the app's own package only. */
    public void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String cid;
        synchronized (this) {
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
            cid = clientId;
        }
        Intent intent = new Intent(ACTION_LOCAL);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("action", ACTION_GET_CLIENTID);
        intent.putExtra("clientid", cid);
        appContext.sendBroadcast(intent);
    }

    /** Acknowledges a pass-through message; true when the task id and message id are both given. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid);
    }
}
