package com.torvinor.support.base

/**
 * A result or a failure.
 */
interface SimpleCallback<S, F> {
    fun onSuccess(result: S)

    fun onFailed(reason: F)
}
