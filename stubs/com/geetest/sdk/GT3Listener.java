/*
 * Stand-in for the captcha SDK's listener, not the real library.
 */
package com.geetest.sdk;

public abstract class GT3Listener {
    public abstract void onReceiveCaptchaCode(int code);

    public abstract void onDialogResult(String result);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onButtonClick();

    public abstract void onClosed(int num);

    public abstract void onStatistics(String result);
}
