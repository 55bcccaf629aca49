package com.torvinor.support.base

import android.net.Uri

/**
 * Succeeds with the map's text when every key in keys has a non-empty value, else fails naming
 * the first key without one.
 */
fun valueIsNotNull(map: Map<String, String?>, keys: List<String>, callback: SimpleCallback<String, String>) {
    val missing = keys.firstOrNull { map[it].isNullOrEmpty() }
    if (missing == null) callback.onSuccess(map.toString()) else callback.onFailed("$missing is empty")
}

/**
 * Succeeds with the URI when each query parameter in notEmpty has a value and each in present is
 * there, else fails naming the first that doesn't.
 */
fun Uri.queryIsNotNull(notEmpty: List<String>, present: List<String>, callback: SimpleCallback<String, String>) {
    val missing = notEmpty.firstOrNull { getQueryParameter(it).isNullOrEmpty() }
        ?: present.firstOrNull { getQueryParameter(it) == null }
    if (missing == null) callback.onSuccess(toString()) else callback.onFailed("$missing is missing")
}
