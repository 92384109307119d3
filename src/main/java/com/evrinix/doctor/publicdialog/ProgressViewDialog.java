/*
 * Spinner dialog whose current instance is kept in a static field. The static show overloads all
 * end in the four-argument version, which removes any fragment tagged with NAME, creates a
 * frameless instance, stores it in mDialog and adds it with a commit that tolerates state loss.
 * dismissDialog closes that same static instance, so a dialog shown from one screen can be closed
 * from any code, for example CommonNetHelper on an update response.
 */
package com.evrinix.doctor.publicdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.frame.utils.LogUtils;

/**
 * 进度框
 */
public class ProgressViewDialog extends DialogFragment {

    private final static String NAME = "ProgressViewDialog";
    private DialogCancelListener mCancelListener;

    private static final String CONTENT = "dialog_progress_content";
    /**
     * Holds the last shown instance; show overwrites it and dismissDialog clears it.
     */
    private static ProgressViewDialog mDialog;


    public ProgressViewDialog() {
    }

    /**
     * Clearing mDialog sits inside the try, so if dismissAllowingStateLoss throws, the reference
     * stays set and a later call tries again.
     */
    public static void dismissDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismissAllowingStateLoss();
                mDialog = null;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public static ProgressViewDialog show(FragmentManager fm) {
        return show(fm, null, true);
    }

    public static ProgressViewDialog show(FragmentManager fm, boolean cancelable) {
        return show(fm, null, cancelable);
    }

    @Deprecated
    public static ProgressViewDialog show(FragmentManager fm, String content,
                                          boolean cancelable) {
        return show(fm, content, cancelable, null);
    }

    /**
     * The cancel listener is stored only for cancelable dialogs, because a non-cancelable one
     * cannot be cancelled by the user.
     */
    public static ProgressViewDialog show(FragmentManager fm, String content,
                                          boolean cancelable, DialogCancelListener cancelListener) {
        removeIfExist(fm);

        mDialog = newInstance();
        mDialog.setCancelable(cancelable);
        if (cancelable) {
            mDialog.mCancelListener = cancelListener;
        }
        // Arguments are set only for non-empty text; with null or empty content the text view
        // stays as inflated.
        if (!TextUtils.isEmpty(content)) {
            Bundle args = new Bundle();
            args.putString(CONTENT, content);
            mDialog.setArguments(args);
        }

        mDialog.show(fm, NAME);
        return mDialog;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private static void removeIfExist(FragmentManager fm) {
        // The lookup uses the shared tag, so a progress fragment added by an earlier show on this
        // manager is removed first.
        Fragment oldFragment = fm.findFragmentByTag(NAME);
        if (oldFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(oldFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private static ProgressViewDialog newInstance() {
        ProgressViewDialog fragment = new ProgressViewDialog();
        // The frameless style and the app's dialog theme are applied before the fragment is shown.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != mCancelListener) {
            mCancelListener.onCancelDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        // One full turn around the view's center every 3000 ms, at constant speed, repeated
        // without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
        view.findViewById(R.id.progress_image).setAnimation(rotateAnimation);

        Bundle arg = getArguments();
        if (arg != null && arg.containsKey(CONTENT)) {
            String content = arg.getString(CONTENT);
            TextView progressText = (TextView) view.findViewById(R.id.progress_txt);
            progressText.setText(content);
        }
        return view;
    }

}
