package com.torvinor.module.platform

/**
 * A plugin's answer to an asynchronous request: its result, or why it failed. Either may be null.
 */
interface PlatformSimpleCallback<in S, in F> {
    fun onSuccess(result: S?)
    fun onFailed(reason: F?)
}
