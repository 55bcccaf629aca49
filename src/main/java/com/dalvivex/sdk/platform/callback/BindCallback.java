package com.dalvivex.sdk.platform.callback;

/**
 * The result of binding a guest to an account
 */
public interface BindCallback {

    /**
     * Called with the guest id, the bound account's id and its token.
     */
    void onSuccess(String openId, String uid, String token);

    void onFailed(String msg);
}
