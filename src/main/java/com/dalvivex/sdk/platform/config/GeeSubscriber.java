package com.dalvivex.sdk.platform.config;

import org.json.JSONObject;

/**
 * A screen waiting for the captcha: gives the captcha's start data and gets its result.
 */
public interface GeeSubscriber {
    JSONObject getGeeKey();

    void onSuccess(String result);
}
