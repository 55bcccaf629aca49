package com.torvinor.module.push.impl.localpush.internal;

/**
 * Results of the local push jobs; the receive hooks get the message as MessageEntity.toJson.
 */
public interface LocalCallback {
    void onAddSuccess(long localId);

    void onAddFailed(long localId, String msg);

    void onDelSuccess(long localId);

    void onDelFailed(long localId, String msg);

    void onClearSuccess();

    void onClearFailed(String msg);

    void onReceiveForwardTime(String result);

    void onReceiveForwardApp(String result);

    void onReceiveBackApp(String result);
}
