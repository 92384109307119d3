/*
 * Shows a two-item list dialog and forwards the chosen item to a NoticeDialogListener, passing the
 * dialog itself to the callback.
 */
package com.evrinix.doctor.ui.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 选择拍照或图库
 */

public class PicSelectDialog extends DialogFragment {

    NoticeDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] items = {"拍照", "照片图库"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera entry in items, and any other index goes to the gallery
                // callback. mListener must be set through setmListener before the user taps,
                // because it is called with no null check.
                if (which == 0) {
                    mListener.onCameraClick(PicSelectDialog.this);
                } else {
                    mListener.onGalleryClick(PicSelectDialog.this);
                }
            }
        });
        return builder.create();
    }

    /**
     * 设置监听
     */
    public void setmListener(NoticeDialogListener mListener) {
        this.mListener = mListener;
    }

    public interface NoticeDialogListener {
        public void onCameraClick(DialogFragment dialogFragment);

        public void onGalleryClick(DialogFragment dialogFragment);
    }
}
