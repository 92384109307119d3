/*
 * Lazily created singleton that holds at most one PublicAlertDialog at a time. Every show method
 * first dismisses and drops the previous dialog, then builds a new one from dialog_publicalert,
 * sets an optional title, the message and the buttons, turns off closing by outside touch, and
 * shows it. dismissDialog closes the current dialog without clearing the field, so the reference
 * remains until the next show replaces it.
 */
package com.evrinix.doctor.publicdialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrinix.doctor.R;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.StringUtils;

/**
 * 公用的dialog,包括两个或者一个按钮的
 */
public class PublicDialogUtils {
    /**
     * Assigned only inside the synchronized getInstance, so a single instance is created.
     */
    private static volatile PublicDialogUtils publicDialogUtils;

    /**
     * 此用于一些需要全局dialog的地方
     */
    private PublicAlertDialog publicAlertDialog;

    public static synchronized PublicDialogUtils getInstance() {
        if (publicDialogUtils == null) {
            publicDialogUtils = new PublicDialogUtils();
        }

        return publicDialogUtils;
    }

    public void showOneButtonAlertDialog(String dialogTitle, String message, final FragmentActivity activity,
                                         String buttonText, final boolean isFinish) {
        // Replacing the dialog here keeps repeated calls from stacking dialogs; dismissDialog
        // skips one that is not showing.
        if (null != publicAlertDialog) {
            dismissDialog();
            publicAlertDialog = null;
        }
        publicAlertDialog = new PublicAlertDialog(activity, R.layout.dialog_publicalert, R.style.dialog, false);
        // An empty or null title skips setDialogTitle.
        if (!StringUtils.isEmpty(dialogTitle)) {
            publicAlertDialog.setDialogTitle(dialogTitle);
        }
        publicAlertDialog.setMessage(message);
        publicAlertDialog.setConfirmButtonText(buttonText);
        publicAlertDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so this closes whichever dialog is current
                // then; isFinish also finishes the activity.
                publicAlertDialog.dismiss();
                if (isFinish) {
                    activity.finish();
                }
            }
        });

        publicAlertDialog.setCanceledOnTouchOutside(false);
        publicAlertDialog.show();
    }

    public void showOneButtonAlertDialog(String dialogTitle, String message, final FragmentActivity activity,
                                         String buttonText, final View.OnClickListener clickListener) {
        if (null != publicAlertDialog) {
            dismissDialog();
            publicAlertDialog = null;
        }
        publicAlertDialog = new PublicAlertDialog(activity, R.layout.dialog_publicalert, R.style.dialog, false);
        if (!StringUtils.isEmpty(dialogTitle)) {
            publicAlertDialog.setDialogTitle(dialogTitle);
        }
        publicAlertDialog.setMessage(message);
        publicAlertDialog.setConfirmButtonText(buttonText);
        // In this overload confirm does not dismiss the dialog; the caller's listener must, as
        // CommonNetHelper.update does through dismissDialog.
        publicAlertDialog.setConfirmListener(clickListener);
        publicAlertDialog.setCanceledOnTouchOutside(false);
        publicAlertDialog.show();
    }

    public void showOneButtonAlertDialog(String dialogTitle, String message, final FragmentActivity activity,
                                         String buttonText, final View.OnClickListener clickListener,boolean cancelable) {
        if (null != publicAlertDialog) {
            dismissDialog();
            publicAlertDialog = null;
        }
        publicAlertDialog = new PublicAlertDialog(activity, R.layout.dialog_publicalert, R.style.dialog, false);
        if (!StringUtils.isEmpty(dialogTitle)) {
            publicAlertDialog.setDialogTitle(dialogTitle);
        }
        publicAlertDialog.setMessage(message);
        publicAlertDialog.setConfirmButtonText(buttonText);
        publicAlertDialog.setConfirmListener(clickListener);
        publicAlertDialog.setCanceledOnTouchOutside(false);
        // Only this overload sets cancelable, which decides whether back can close the dialog;
        // CommonNetHelper passes false.
        publicAlertDialog.setCancelable(cancelable);
        publicAlertDialog.show();
    }

    public void showTwoButtonAlertDialog(String dialogTitle, String message, final FragmentActivity activity,
                                         String leftButtonText, int leftButtonColor,
                                         String rightButtonText, int rightButtonColor,
                                         View.OnClickListener confirmClickListener,
                                         View.OnClickListener cancelClickListener) {
        if (null != publicAlertDialog) {
            dismissDialog();
            publicAlertDialog = null;
        }
        // true selects the two-button row.
        publicAlertDialog = new PublicAlertDialog(activity, R.layout.dialog_publicalert, R.style.dialog, true);
        if (!StringUtils.isEmpty(dialogTitle)) {
            publicAlertDialog.setDialogTitle(dialogTitle);
        }
        publicAlertDialog.setMessage(message);
        publicAlertDialog.setLeftButtonText(leftButtonText, leftButtonColor);
        publicAlertDialog.setRightButtonText(rightButtonText, rightButtonColor);
        // Left gets confirmClickListener and right gets cancelClickListener; neither click
        // dismisses the dialog automatically.
        publicAlertDialog.setLeftButtonListener(confirmClickListener);
        publicAlertDialog.setRightButtonListener(cancelClickListener);

        publicAlertDialog.setCanceledOnTouchOutside(false);
        publicAlertDialog.show();
    }

    public void showTwoButtonAlertDialog(String dialogTitle, String message, final FragmentActivity activity,
                                         String leftButtonText, String rightButtonText, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
        // Passes -1 for both colors so both buttons keep their layout text colors.
        showTwoButtonAlertDialog(dialogTitle, message, activity, leftButtonText, -1, rightButtonText, -1, confirmClickListener, cancelClickListener);
    }

    public void dismissDialog() {
        // Only a showing dialog is dismissed; an exception from dismiss is logged and swallowed.
        if (null != publicAlertDialog && publicAlertDialog.isShowing()) {
            try {
                publicAlertDialog.dismiss();
            } catch (Exception e) {
                LogUtils.e("PublicDialogUtils error");
            }
        }

    }
}
