/*
 * Stand-in for the captcha SDK's service regions, not the real library.
 */
package com.geetest.sdk.utils;

public enum GT3ServiceNode {
    NODE_NORTH_AMERICA
}
