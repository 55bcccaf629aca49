/*
 * Stand-in for the captcha SDK's error, not the real library.
 */
package com.geetest.sdk;

public class GT3ErrorBean {
    private final String message;

    public GT3ErrorBean(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
