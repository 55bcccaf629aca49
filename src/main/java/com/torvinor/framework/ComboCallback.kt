package com.torvinor.framework

/**
 * The game's receiver of results, called on the main thread with
 * {"ret":int,"msg":str[,"data":…]}.
 */
fun interface ComboCallback {
    fun callback(funcName: String?, data: String?)
}
