/*
 * Stand-in for the camera scanner library's constants: the extra that carries the ZxingConfig to
 * CaptureActivity.
 */
package com.torvinor.module.platform.zxing.common;

public class Constant {
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
}
