package com.torvinor.support.base

/**
 * A result or a failure.
 */
interface SimpleCallback<S, F> {
    fun onSuccess(s: S)

    fun onFailed(f: F)
}
