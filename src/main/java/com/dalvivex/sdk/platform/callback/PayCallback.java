package com.dalvivex.sdk.platform.callback;

/**
 * A callback to monitor the pay status
 */
public interface PayCallback {
    /**
     * Called when the payment succeeded.
     */
    void onSuccess(String orderId);

    /**
     * Called when the payment was canceled.
     */
    void onCancel(String orderId);

    /**
     * Unlike the other outcomes, this one receives a message rather than an order id.
     */
    void onFailed(String msg);

    /**
     * Called when the payment result is unknown and should be checked again.
     */
    void onUnknown(String orderId);
}
