package com.landaRen.sdk.analysis.internal

object H {
    /**
     * Base of the upload URL, the env's data report domain (ending with a slash).
     */
    fun setBase(base: String) {
        LogUploadConfig.base = base
    }
}
