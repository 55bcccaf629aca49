package com.dalvivex.sdk.platform.callback;

/**
 * A callback listener to monitor the initialization state of SDK
 */
public interface InitCallback {

    void onSuccess();
    /**
     * Called instead of onSuccess when initialization fails; msg describes the failure.
     */
    void onFailed(String msg);

    void onOpenBind();

}
