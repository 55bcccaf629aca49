/*
 * Holds one process-wide mutable base address string that any caller may overwrite.
 */
package com.landaRen.sdk.analysis.internal

object LogUploadConfig {
    var base: String = "https://log-upload.example/sdk/"
}
