/*
 * Shows a ProgressDialog while a request runs and hides it when the stream completes or fails.
 * onStart shows the dialog unless the Activity is finishing, labelled with getNoticeText() or,
 * when that is empty, the shared "loading" string from OSTools. onCompleted and onError both go
 * through dismissDialog.
 */
package com.dalvivex.sdk.platform.common.http;

import android.app.Activity;
import android.text.TextUtils;

import com.landaRen.support.http.ProgressDialog;
import com.landaRen.support.http.SimpleSubscriber;
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;

public abstract class OverSeaProgressSubscriber<T> extends SimpleSubscriber<T> {

    private ProgressDialog mDialog;

    private Activity mActivity;

    public OverSeaProgressSubscriber(Activity context) {
        super(context);
        mActivity = context;
        mDialog = new ProgressDialog(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A finishing Activity gets no dialog, but super.onStart has already run by this point.
        if (mActivity.isFinishing()) {
            return;
        }

        mDialog.show();
        // getNoticeText returns an empty string by default, so a subclass overrides it only to
        // replace the default label.
        if (TextUtils.isEmpty(getNoticeText())) {
            mDialog.setLoadingText(OSTools.getString("loading"));
        } else {
            mDialog.setLoadingText(getNoticeText());
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        dismissDialog();
    }

    public String getNoticeText() {
        return "";
    }

    public void dismissDialog() {
        // The dialog is dismissed even if the Activity is finishing, so its window is released;
        // once the Activity is destroyed, its windows are gone already.
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }

        // The isShowing check lets dismissDialog run more than once, since onError and onCompleted
        // can both reach it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    @Override
    protected void handleOnErrorWhenThrowable(Throwable e) {
        KibanaDataReportUtils.Companion.handleStackTrace(e);
    }
}
