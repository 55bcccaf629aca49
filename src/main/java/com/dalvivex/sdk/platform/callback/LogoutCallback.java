package com.dalvivex.sdk.platform.callback;

/**
 * The result of logout and of switching role
 */
public interface LogoutCallback {

    void onSuccess();

    void onFailed(String msg);
}
