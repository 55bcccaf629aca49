package com.landaRen.support.http;

import android.content.Context;
import android.text.TextUtils;

import com.landaRen.support.utils.ToastUtils;

/**
 * Passes each item to call. After handleOnError an error is shown as a toast: a server error by
 * getAPIExceptionShow(), or its message when that is empty; others by the notice words of
 * HttpUtils. interruptOnError(true) keeps the toast back.
 */
public abstract class SimpleSubscriber<T> extends SafeSubscriber<T> {
    private final Context context;
    private boolean interrupt;

    public SimpleSubscriber(Context context) {
        this.context = context;
    }

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (interrupt) {
            return;
        }
        String words = e instanceof APIException && !TextUtils.isEmpty(getAPIExceptionShow()) ? getAPIExceptionShow() : HttpUtils.notice(e);
        if (!TextUtils.isEmpty(words)) {
            ToastUtils.show(context, words);
        }
    }

    /**
     * The text shown for any server error in place of its message; null shows the message.
     */
    public String getAPIExceptionShow() {
        return null;
    }

    public void interruptOnError(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
