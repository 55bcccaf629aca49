package com.dalvivex.sdk.platform.callback;

/**
 * The callback of login to monitor the login status
 */
public interface LoginCallback {

    void onSuccess(String uid, String token, boolean isGuest, String country);
    void onSwitch();
    void onCancel();
    /**
     * Distinct from onCancel: this outcome carries a message describing the failure.
     */
    void onFailed(String msg);
}
