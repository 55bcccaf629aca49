/*
 * Declares the supported third-party payment platforms, each supplying its own lowercase platform
 * name string.
 */
package com.dalvivex.sdk.platform.constants

/**
 * 第三方支付平台
 */
enum class PayPlat {

    GooglePlay{
        override val displayName: String
            get() = "googleplay"
    };

    /**
     * 第三方平台名称
     */
    abstract val displayName: String

}
