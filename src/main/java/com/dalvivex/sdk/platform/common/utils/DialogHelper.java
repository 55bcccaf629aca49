package com.dalvivex.sdk.platform.common.utils;

import android.app.Activity;

import com.landaRen.support.http.ProgressDialog;

/**
 * The loading dialog shown while a screen waits for another step. A null activity shows nothing.
 */
public class DialogHelper {

    private ProgressDialog mDialog;

    public DialogHelper(Activity activity) {
        if (activity != null) {
            mDialog = new ProgressDialog(activity);
        }
    }

    public void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            mDialog.setLoadingText(OSTools.getString("loading"));
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
