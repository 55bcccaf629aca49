package com.landaRen.sdk.analysis.internal

import android.util.Log

/**
 * Log of the analysis SDK, silent until [openAll].
 */
object AnalysisLog {
    private var open = false

    fun openAll() {
        open = true
    }

    fun d(msg: String) {
        if (open) Log.d("AnalysisSDK", msg)
    }
}
