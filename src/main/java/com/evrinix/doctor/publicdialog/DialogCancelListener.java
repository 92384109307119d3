/*
 * Callback that ProgressViewDialog invokes when a cancelable progress dialog is cancelled.
 */
package com.evrinix.doctor.publicdialog;

public interface DialogCancelListener {
    void onCancelDialog();
}
