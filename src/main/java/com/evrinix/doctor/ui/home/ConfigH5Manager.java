/*
 * Opens HomeConfigH5Activity for a HomeH5ConfigBean through one shared instance built when the
 * class loads. The bean travels in the intent under BUNDLE_KEY, and the start is paired with a
 * right-in, left-out slide transition.
 */
package com.evrinix.doctor.ui.home;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.home.bean.HomeH5ConfigBean;

/**
 * H5界面管理类
 */

public class ConfigH5Manager {


    /**
     * The activity's initData uses this key, and reads the bean only when the extras contain it.
     */
    public static final String BUNDLE_KEY = "configBean";

    private ConfigH5Manager() {
    }

    private static volatile ConfigH5Manager ourInstance = new ConfigH5Manager();

    public static ConfigH5Manager getInstance() {
        return ourInstance;
    }

    /**
     * 跳转普通H5网页
     */
    public void startH5Config(FragmentActivity activity, HomeH5ConfigBean bean) {
        Intent intent = new Intent(activity, HomeConfigH5Activity.class);
        intent.putExtra(BUNDLE_KEY, bean);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
    }
}
