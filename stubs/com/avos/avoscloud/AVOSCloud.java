// Stand-in for the LeanCloud SDK entry point (com.avos.avoscloud.AVOSCloud), which no registry serves.
// It keeps the application context, app id and app key the app initializes with; AVObject saves need them.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static Context applicationContext;
    private static String applicationId;
    private static String clientKey;

    public static synchronized void initialize(Context context, String applicationId, String clientKey) {
        Context appContext = context.getApplicationContext();
        AVOSCloud.applicationContext = appContext != null ? appContext : context;
        AVOSCloud.applicationId = applicationId;
        AVOSCloud.clientKey = clientKey;
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null && applicationId != null && clientKey != null;
    }
}
