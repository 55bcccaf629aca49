/*
 * Builds the account and user-agreement modules by loading fixed class names through this object's
 * class loader and instantiating them reflectively. Each call creates a fresh instance, which
 * needs a public no-argument constructor.
 */
package com.landaren.combo

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule

/**
 * SDK 模块通过反射加载
 */
object MHYCombo {

    fun accountModule(): IAccountModule {
        return javaClass.classLoader?.loadClass(
            "com.torvinor.module.platform.AccountModule"
        )?.let {
            it.newInstance() as IAccountModule
        } ?: run {
            // Reached only when the class loader is null, because a missing class makes loadClass
            // throw ClassNotFoundException instead.
            throw RuntimeException("cannot find mdk module")
        }
    }

    fun uaModule(): IUAModule {
        return javaClass.classLoader?.loadClass(
            "com.torvinor.module.ua.UAModule"
        )?.let {
            it.newInstance() as IUAModule
        } ?: run {
            throw RuntimeException("cannot find mdk module")
        }
    }
}
