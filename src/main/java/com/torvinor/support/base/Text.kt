package com.torvinor.support.base

/**
 * Text sizes in design pixels; a game's config may make them all larger or smaller.
 */
object Text {
    var SIZE_24 = 24
    var SIZE_26 = 26
    var SIZE_28 = 28
    var SIZE_30 = 30

    enum class Type { ADD, SUB }

    fun changeSize(type: Type, size: Int) {
        val delta = if (type == Type.ADD) size else -size
        SIZE_24 += delta
        SIZE_26 += delta
        SIZE_28 += delta
        SIZE_30 += delta
    }
}
