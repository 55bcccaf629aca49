/*
 * Hands each emitted item to the subclass's call(), and both onNext and onError end by calling
 * onCompleted, so completion handling also runs after a failure.
 */
package com.dalvivex.sdk.platform.common.http;

import com.landaRen.support.http.SafeSubscriber;
import com.landaRen.support.utils.LogUtils;
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils;

/**
 *没有context的情况下的回调
 */
public abstract class NoContextSubscriber<T> extends SafeSubscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        LogUtils.w(e);
        onCompleted();
    }

    @Override
    public void onNext(T t) {
        // If the source also completes, onCompleted runs a second time, which has no effect while
        // it stays empty.
        call(t);
        onCompleted();
    }

    public abstract void call(T t);

    @Override
    protected void handleOnErrorWhenThrowable(Throwable e) {
        KibanaDataReportUtils.Companion.handleStackTrace(e);
    }
}
