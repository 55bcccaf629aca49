/*
 * Keeps the native bridges that pages call, by name, in a concurrent map, because JsBridge looks
 * them up off the main thread.
 */
package com.torvinor.support.basewebview.js

import java.util.concurrent.ConcurrentHashMap

object JsFactory {
    private val bridges = ConcurrentHashMap<String, BaseBridge>()

    fun register(name: String, bridge: BaseBridge) {
        bridges[name] = bridge
    }

    fun remove(name: String) {
        bridges.remove(name)
    }

    fun get(name: String): BaseBridge? = bridges[name]
}
