// Stand-in for LeanCloud's com.avos.avoscloud.AVObject: a row of a class, saved into a store kept in this
// process (there is no cloud). The first save gives the object an id, later saves update that row.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVObject {

    /** className -> objectId -> saved fields. */
    private static final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();
    private String objectId;

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        synchronized (fields) {
            fields.put(key, value);
        }
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        if (!AVOSCloud.isInitialized()) {
            error = new AVException("AVOSCloud.initialize has not been called");
        } else {
            synchronized (store) {
                Map<String, Map<String, Object>> table = store.get(className);
                if (table == null) {
                    table = new HashMap<>();
                    store.put(className, table);
                }
                if (objectId == null) {
                    objectId = UUID.randomUUID().toString().replace("-", "");
                }
                synchronized (fields) {
                    table.put(objectId, new HashMap<>(fields));
                }
            }
        }
        final AVException result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(result);
                }
            }
        });
    }
}
