/*
 * Adds logging and host-activity shortcuts to support fragments. Each lifecycle override calls the
 * superclass and logs the event together with the concrete subclass name. The header helpers
 * forward to the host activity only when it is a BaseActivity, so under any other host, or while
 * detached and getActivity returns null, they do nothing.
 */
package com.evrinix.frame.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinix.frame.utils.LogUtils;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    /**
     * Set at construction from getClass, so it holds the subclass name: a subclass MyFragment logs
     * "onResume MyFragment".
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * 关闭BaseActivity的HeadView
     */
    public void dismissHeader() {
        FragmentActivity mFragmentActivity = getActivity();
        // The instanceof check is also false for null, which covers calls made while the fragment
        // is detached.
        if (mFragmentActivity instanceof BaseActivity)
            ((BaseActivity) mFragmentActivity).dismissHeader();
    }

    /**
     * 开启BaseActivity的HeadView
     */
    public void displayHeader(){
        FragmentActivity mFragmentActivity = getActivity();
        if (mFragmentActivity instanceof BaseActivity)
            ((BaseActivity) mFragmentActivity).displayHeader();
    }

    /**
     * View 点击事件拦截
     *
     */
    public void interceptViewClickListener(View view) {
        // Replaces any existing click listener with one that only logs. Because setOnClickListener
        // also makes the view clickable, taps on it are consumed here rather than reaching views
        // beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("onClick intercepted");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i(TAG, String.format("onActivityCreated %s", mClassName));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.i(TAG, String.format("onAttach %s", mClassName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, String.format("onCreate %s", mClassName));
    }

    /**
     * The default Fragment implementation returns null, so a subclass that shows a view overrides
     * this method and calls super only to keep the log line.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG, String.format("onCreateView %s", mClassName));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, String.format("onDestroy %s", mClassName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(TAG, String.format("onDestroyView %s", mClassName));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.i(TAG, String.format("onDetach %s", mClassName));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, String.format("onPause %s", mClassName));
    }

    @Override
    public void onResume() {
		super.onResume();
        LogUtils.i(TAG, String.format("onResume %s", mClassName));
	}

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, String.format("onStart %s", mClassName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i(TAG, String.format("onStop %s", mClassName));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i(TAG, String.format("onViewCreated %s", mClassName));
    }

	/**
	 * Same forwarding as the other header helpers; the resource id is resolved by
	 * BaseActivity.setHeaderTitle.
	 */
	public void setHeadTitle(int resid){
        FragmentActivity mFragmentActivity = getActivity();
        if (mFragmentActivity instanceof BaseActivity)
        	((BaseActivity)mFragmentActivity).setHeaderTitle(resid);
	}

    public void setHeadTitle(String title){
        FragmentActivity mFragmentActivity = getActivity();
        if (mFragmentActivity instanceof BaseActivity)
            ((BaseActivity)mFragmentActivity).setHeaderTitle(title);
    }

    /**
     * Forwards to BaseActivity.setHeadRightBtn, which also makes the button visible; nothing
     * happens under any other host.
     */
    public void setHeadRightBtn(int resid, View.OnClickListener onClickListener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.setHeadRightBtn(resid, onClickListener);
        }
    }

}
