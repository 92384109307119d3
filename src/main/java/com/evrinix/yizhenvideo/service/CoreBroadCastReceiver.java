/*
 * Handles system broadcasts by logging the action and giving the received context to the video
 * manager. It then checks the LeanCloud status on a separate thread.
 */
package com.evrinix.yizhenvideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

public class CoreBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = "CoreBroadCastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        VideoLogUtils.e(TAG,"************------"+action);

        // Set first, so the status check below and other code that reads the manager's context
        // find one.
        EvriNixVideoManager.getInstance().setmContext(context);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            VideoLogUtils.d(TAG,"system ACTION_BOOT_COMPLETED");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            VideoLogUtils.d(TAG,"ACTION_USER_PRESENT ");
        }else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)){
            VideoLogUtils.d(TAG,"ACTION_USER_PRESENT ");
        }

        // Runs for every action, including unmatched ones; the branches above only log.
        checkInit(context);

    }

    public void checkInit(final Context context){
        // A separate thread keeps the status check off the main thread, where onReceive runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LeancloudSDKManager.getInstance().checkStatus(context);
            }
        }).start();
    }
}
