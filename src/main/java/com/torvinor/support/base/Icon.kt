package com.torvinor.support.base

/**
 * The account SDK's images: a bare file name stands for the one in its asset folder.
 */
object Icon {
    fun getIcon(name: String): String = "sdk/image/mdkos/normal/$name"
}
