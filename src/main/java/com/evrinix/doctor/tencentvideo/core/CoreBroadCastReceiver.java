/*
 * Broadcast receiver that only logs: each received action is logged, and boot-completed,
 * user-present and package-restarted actions get an extra debug line; it starts no other work.
 */
package com.evrinix.doctor.tencentvideo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinix.frame.utils.LogUtils;

public class CoreBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = "CoreBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Every action is logged at error level first; the checks below compare from the constant
        // side, so a null action cannot throw, and only debug logging follows.
        LogUtils.e(TAG,"************------"+action);
        //开机广播
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LogUtils.d(TAG, "system ACTION_BOOT_COMPLETED");
        }

        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            LogUtils.d(TAG, "ACTION_USER_PRESENT ");

        }

        if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            LogUtils.d(TAG, "ACTION_USER_PRESENT ");

        }

    }

    public void startService(){
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

}
