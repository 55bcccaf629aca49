package com.torvinor.framework.base

/**
 * Receives the results that other modules send to this module through FrameworkHandler.moduleCallback.
 */
interface ModuleCallback {
    fun onResult(result: String?)
}
