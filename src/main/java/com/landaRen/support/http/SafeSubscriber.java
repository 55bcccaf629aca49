package com.landaRen.support.http;

import com.torvinor.lib.third.rx.Subscriber;

/**
 * Hands every error to handleOnError; errors that are not the server's (network, parsing, a
 * fault in the code) also go to handleOnErrorWhenThrowable first.
 */
public abstract class SafeSubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        if (!(e instanceof APIException)) {
            handleOnErrorWhenThrowable(e);
        }
        handleOnError(e);
    }

    public void handleOnError(Throwable e) {
    }

    protected void handleOnErrorWhenThrowable(Throwable e) {
    }
}
