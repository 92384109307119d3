/*
 * A base FragmentActivity for the video screens. It logs each lifecycle callback under one shared
 * tag, together with the runtime subclass's simple name. On creation it resets the resource
 * configuration, turns on a translucent status bar on API 19 and later, and builds a
 * SystemBarTintManager that tints the status and navigation bars. Subclasses can override
 * getTopView so that onDestroy clears that view's background and detaches its children.
 * setSystemTitleColor and setStatusBar act on the tint manager, which exists only once onCreate
 * has run.
 */
package com.evrinix.yizhenvideo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evrinix.yizhenvideo.utils.SystemBarTintManager;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

public class BaseVideoActivity extends FragmentActivity {

    /**
     * getClass() gives the runtime class, so a subclass named VideoActivity logs "onCreate
     * VideoActivity" rather than the base class name.
     */
    private String mClassName = this.getClass().getSimpleName();
    private static final String TAG = "FamilyDoctor";
    protected SystemBarTintManager mTintManager;

    @Override
    protected void finalize() throws Throwable {
        VideoLogUtils.i(TAG,String.format("finalize %s",mClassName));
        super.finalize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoLogUtils.i(TAG,String.format("onCreate %s",mClassName));

        // reset the configuration to its defaults
        Resources resources = getResources();
        // A fresh default Configuration replaces the device values, so user settings such as a
        // larger font scale no longer change how this activity's resources are resolved.
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), which matches the
        // @TargetApi(KITKAT) on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        mTintManager = new SystemBarTintManager(this);

        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);

        mTintManager.setTintColor(getResources().getColor(R.color.agora_colorPrimary));
        mTintManager.setNavigationBarTintColor(getResources().getColor(R.color.agora_black));
    }

    /**
     * mTintManager is null until onCreate has run, so calling this or setStatusBar earlier throws
     * a NullPointerException.
     */
    protected void setSystemTitleColor(int color){
        mTintManager.setStatusBarTintColor(color);
    }

    protected void setStatusBar(boolean enable){
        mTintManager.setStatusBarTintEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getTopView is called twice here, so an override must return the same view on both calls
        // for the cleanup to reach it.
        if (getTopView() != null) {
            unbindDrawables(getTopView());
        }
        VideoLogUtils.i(TAG, String.format("onDestroy %s", mClassName));
    }

    /**
     * Returning null by default means the base class does no view cleanup unless a subclass
     * supplies a root view.
     */
    protected View getTopView() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VideoLogUtils.i(TAG, String.format("onNewIntent %s", mClassName));
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoLogUtils.i(TAG, String.format("onPause %s", mClassName));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VideoLogUtils.i(TAG, String.format("onRestart %s", mClassName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoLogUtils.i(TAG, String.format("onResume %s", mClassName));
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoLogUtils.i(TAG, String.format("onStart %s", mClassName));
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoLogUtils.i(TAG, String.format("onStop %s", mClassName));
    }

    /**
     * Only the given view's own background is cleared and only its direct children are detached.
     * Nested descendants are not visited one by one.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            view.setBackgroundResource(0);
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
