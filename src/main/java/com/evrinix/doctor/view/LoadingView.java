/*
 * Overlay helper that places a full-size RelativeLayout holding a loading view and an error view
 * over a parent ViewGroup. The constructors differ only in how they find that parent. Each
 * inflates both views and calls init, which stacks them and attaches the overlay hidden. The
 * display methods show the overlay with one child, and each dismiss method hides its child and the
 * whole overlay. If the parent lookup gives null, the overlay is never attached, so the show calls
 * change visibility but nothing appears on screen.
 */
package com.evrinix.doctor.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.frame.utils.ResUtil;

/**
 * 加载页面
 */
public class LoadingView {
    public interface Retry {
        void retry();
    }

    private View mLoadView;
    public View mErrorView;
    /**
     * May be null when the id lookup fails, and addLoadView then skips attaching.
     */
    private ViewGroup mParentView;
    private RelativeLayout mLayout;

    public LoadingView(Activity activity, ViewGroup mParentView) {
        // Inflated with no root, so the layouts' own root layout params are dropped and init
        // supplies MATCH_PARENT ones.
        mLoadView = activity.getLayoutInflater().inflate(R.layout.loading_view, null);
        mErrorView = activity.getLayoutInflater().inflate(R.layout.loading_view_error, null);
        this.mParentView = mParentView;
        mLayout = new RelativeLayout(activity);
        init();
    }

    public LoadingView(Activity activity, int parentId) {
        mLoadView = activity.getLayoutInflater().inflate(R.layout.loading_view, null);
        mErrorView = activity.getLayoutInflater().inflate(R.layout.loading_view_error, null);
        mParentView = (ViewGroup) activity.getWindow().findViewById(parentId);
        mLayout = new RelativeLayout(activity);
        init();
    }

    public LoadingView(Activity activity) {
        mLoadView = activity.getLayoutInflater().inflate(R.layout.loading_view, null);
        mErrorView = activity.getLayoutInflater().inflate(R.layout.loading_view_error, null);
        mParentView = (ViewGroup) activity.getWindow().findViewById(R.id.activity_base_framelayout);
        mLayout = new RelativeLayout(activity);
        init();
    }

    public LoadingView(Activity activity,View view, int parentId) {
        mLoadView = activity.getLayoutInflater().inflate(R.layout.loading_view, null);
        mErrorView = activity.getLayoutInflater().inflate(R.layout.loading_view_error, null);
        // Searches only inside the given view's subtree rather than the activity window.
        mParentView = (ViewGroup) view.findViewById(parentId);
        mLayout = new RelativeLayout(activity);
        init();
    }

    private void init() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLayout.addView(mLoadView, layoutParams);
        // Both children share one params object. The error view is added second, so it draws above
        // the loading view.
        mLayout.addView(mErrorView, layoutParams);
        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(rParams);
        addLoadView();
    }

    private void addLoadView() {
        if (mParentView != null) {
            // The params passed here are the ones the overlay keeps once attached, replacing those
            // set in init.
            mParentView.addView(mLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLoadView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        // Everything starts hidden, and nothing shows until a display method runs.
        mLayout.setVisibility(View.GONE);
    }

    /**
     * 显示加载提示
     * */
    public void displayLoadView() {
        displayLoadView(null);
    }
    /**
     * 显示加载提示
     * */
    public void displayLoadView(int msg) {
        displayLoadView(ResUtil.getString(msg));
    }

    /**
     * 显示加载提示
     * @param msg 弹出框内容
     * */
    public void displayLoadView(String msg) {
        mLayout.setVisibility(View.VISIBLE);
        // A null or empty message keeps whatever text the loading view already shows, including
        // text from an earlier call.
        if (!TextUtils.isEmpty(msg)) {
            TextView tv = (TextView) mLoadView
                    .findViewById(R.id.loadview_message);
            tv.setText(msg);
        }
        // The empty listener makes the overlay clickable, so taps are consumed and do not reach
        // views beneath it while loading.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A transparent background leaves the page visible under the indicator, while the error
        // state uses white to cover it.
        mLayout.setBackgroundColor(ResUtil.getColor(R.color.transparent));
        mLoadView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载失败提示
     *
     * @param retry 重新加载接口
     * */
    public void displayErrorView(final Retry retry) {
        displayErrorView(null, retry);
    }

    /**
     * 显示加载失败提示
     * */
    public void displayErrorView() {
        displayErrorView(null, null);
    }

    /**
     * 显示加载失败提示
     *
     * @param msg 提示内容
     * @param retry 重新加载接口
     * */
    public void displayErrorView(String msg, final Retry retry) {
        // Leaves the loading view's visibility as it is. The error view draws on top because it
        // was added later.
        mErrorView.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.VISIBLE);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mLayout.setBackgroundColor(ResUtil.getColor(R.color.white));
        // Unlike displayLoadView, a non-null empty message is still set.
        if (msg != null) {
            TextView tv = (TextView) mErrorView
                    .findViewById(R.id.loading_error_msg);
            tv.setText(msg);
        }
        // Without a retry, any listener set on the retry view by an earlier call stays in place.
        if (retry != null) {
            View retryView = mErrorView.findViewById(R.id.loading_retry);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the error state first, so the retry can show the loading view on a
                    // cleared overlay.
                    dismissErrorView();
                    retry.retry();
                }
            });
        }

    }

    /**
     * 消失加载提示框
     * */
    public void dismissLoadView() {
        mLoadView.setVisibility(View.GONE);
        mLayout.setVisibility(View.GONE);
        // A value of 0 is fully transparent, and each display call sets its own colour again.
        mLayout.setBackgroundColor(0);
    }

    /**
     * 消失加载失败提示
     * */
    public void dismissErrorView() {
        mErrorView.setVisibility(View.GONE);
        // Both dismiss methods hide the shared overlay, so dismissing one state also hides the
        // other if it is showing.
        mLayout.setVisibility(View.GONE);
        mLayout.setBackgroundColor(0);
    }

    public boolean isVisibility() {
        // Reports whether the overlay is visible, not which child is showing.
        if (mLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

}
