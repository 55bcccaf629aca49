package com.torvinor.support.base

import com.torvinor.lib.third.okhttp3.Interceptor
import com.torvinor.lib.third.okhttp3.Request
import com.torvinor.lib.third.okhttp3.Response

/**
 * Reports the failed requests that needReport picks (an exception or an HTTP error) to the error log.
 */
abstract class ReportInterceptor : Interceptor {
    abstract fun needReport(request: Request, response: Response?, exception: Exception?): Boolean

    /**
     * Adds the caller's fields to a report before it is sent.
     */
    open fun callbackReport(reportDataMap: MutableMap<String, Any>) {}

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val response = chain.proceed(request)
            if (!response.isSuccessful && needReport(request, response, null)) {
                report(request, "http code ${response.code()}")
            }
            return response
        } catch (e: Exception) {
            if (needReport(request, null, e)) report(request, e.toString())
            throw e
        }
    }

    private fun report(request: Request, message: String) {
        val map: MutableMap<String, Any> = hashMapOf("url" to request.url().toString(), "message" to message)
        callbackReport(map)
        KibanaDataReport.instance.report(map)
    }
}
