package com.torvinor.framework.http

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.support.config.ConfigCenter
import com.torvinor.lib.third.okhttp3.HttpUrl
import com.torvinor.lib.third.okhttp3.Interceptor
import com.torvinor.lib.third.okhttp3.Response

/**
 * Sends a request marked with the NEEDED_CHANGE_URL header to the current env's API domain, keeping
 * its path and query; other requests pass unchanged.
 */
class ChangeUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(FrameworkHandler.NEEDED_CHANGE_URL) == null) {
            return chain.proceed(request)
        }
        val base = HttpUrl.get(ConfigCenter.currentConfig().apiSDKDomain)
        val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
        return chain.proceed(request.newBuilder().url(url).removeHeader(FrameworkHandler.NEEDED_CHANGE_URL).build())
    }
}
