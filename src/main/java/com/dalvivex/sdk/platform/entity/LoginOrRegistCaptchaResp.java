package com.dalvivex.sdk.platform.entity;

/**
 * Holds one action string with no setter, so it stays null unless deserialization fills it.
 */
public class LoginOrRegistCaptchaResp {

    private String action;

    public String getAction() {
        return action;
    }
}
