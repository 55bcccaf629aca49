package com.torvinor.framework.base

/**
 * Hands a result to the ModuleCallback of the module it is addressed to.
 */
class ModuleCallbackManager {
    private var modules: Map<String, BaseModule?>? = null

    fun register(modules: Map<String, BaseModule?>?) {
        this.modules = modules
    }

    fun callback(moduleName: String?, result: String?) {
        modules?.get(moduleName)?.moduleCallback?.onResult(result)
    }
}
