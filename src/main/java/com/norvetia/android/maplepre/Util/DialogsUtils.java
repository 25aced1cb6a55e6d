/*
 * Wraps one non-cancelable ProgressDialog per instance: progressDialog builds it and replaces any
 * earlier one, showDialog shows it unless it is already visible, and dismissProgressDialog hides
 * it only while it is shown; showProgressDialogs runs the first two in order.
 */
package com.norvetia.android.maplepre.Util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogsUtils {

    private ProgressDialog progressDialog;

    /**
     * Only builds the dialog; nothing appears until showDialog is called.
     */
    public void progressDialog(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
    }

    public void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showProgressDialogs(Context context, String message) {
        progressDialog(context, message);
        showDialog();
    }

    // Safe to call twice, or when no dialog was ever shown
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of the screen is already gone
            }
        }
    }
}
