/*
 * Common base for the app's activities, handling status bar styling, analytics sessions and the
 * forced-offline flow. onCreate resets the resource configuration, styles the system bars and
 * registers the activity with the application, and onDestroy unregisters it. Between onResume and
 * onPause the activity holds the LeanCloud offline callback, and it also checks a stored offline
 * flag on resume. Either path leads to a dialog whose button clears stored state, opens the login
 * screen and finishes every registered activity.
 */
package com.evrinix.frame.base;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.leancloud.LeancloudOffline;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.account.LoginActivity;
import com.evrinix.yizhenvideo.utils.SystemBarTintManager;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.Utily;
import com.evrinix.yizhenvideo.EvriNixVideoManager;

public class RootActivity extends FragmentActivity {

    public SystemBarTintManager mTintManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //恢复默认配置
        Resources resources = getResources();
        // A fresh default Configuration replaces the current one, so settings such as the user's
        // font scale fall back to defaults (fontScale 1).
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // On API 21 and above initStatusBar later clears this translucent flag and uses a
        // transparent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        mTintManager.setTintColor(ResUtil.getColor(R.color.color_blue));
        mTintManager.setNavigationBarTintColor(ResUtil.getColor(R.color.white));
        initStatusBar();
        // Registration lets removeAllActivity in the offline dialog reach this activity; onDestroy
        // removes it again.
        DoctorApplication.getApp().addActivity(this);
    }

    /**
     * 设置系统title颜色
     *
     * @param color
     */
    protected void setSystemTitleColor(int color) {
        mTintManager.setStatusBarTintColor(ResUtil.getColor(color));
    }

    /**
     * 设置状态栏沉浸显示
     *
     * @param state
     */
    protected void setStatusBar(boolean state) {
        mTintManager.setStatusBarTintEnabled(state);
    }

    /**
     * 状态设置显示
     *
     * @param on
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and keeps the other flags;
            // setAttributes is needed for the change to reach the window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng analytics records the time this screen was in
        // front.
        MobclickAgent.onResume(this);
        // Covers a stored offline flag found on resume; the callback below covers offline events
        // that arrive while this activity is in front.
        if (SharedPreferencesUtils.getOfflineStatus()) {
            showOfflineDialog();
        }
        LeancloudManager.getInstance().setLeanOffline(new LeancloudOffline() {
            @Override
            public void forceOffline() {
                showOfflineDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Passing null leaves no callback set for the paused activity; the next activity to resume
        // sets its own.
        LeancloudManager.getInstance().setLeanOffline(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DoctorApplication.getApp().removeActivity(this);
    }

    private void showOfflineDialog() {
        // Without home data nothing is shown; the dialog's button sets it to null, so later calls
        // return here until it is set again.
        if (GlobalParameters.getInstance().getmHomeDataBean() == null) {
            return;
        }
        PublicDialogUtils.getInstance().showOneButtonAlertDialog(ResUtil.getString(R.string.offline_title), ResUtil.getString(R.string.offline_content), this, ResUtil.getString(R.string.offline_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicDialogUtils.getInstance().dismissDialog();
                SharedPreferencesUtils.saveOfflineStatus(false);
                // Clears the stored offline flag and the other shared preferences, then opens
                // login, resets the video SDK and finishes every registered activity.
                SharedPreferencesUtils.clearSharedPreferences(getApplicationContext());
                Utily.go2Activity(RootActivity.this, LoginActivity.class, null, null);
                EvriNixVideoManager.getInstance().resetVideoSDK(getApplicationContext());
                GlobalParameters.getInstance().setmHomeDataBean(null);
                DoctorApplication.getApp().removeAllActivity();
            }
        }, false);
    }

    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw behind the status bar, which
            // the transparent color below leaves visible.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);

        }
    }
}
