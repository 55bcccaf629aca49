/*
 * Uses reflection over the object's own declared fields, not inherited ones, making each marked
 * field accessible before reading it. Null, empty and non-String values are left as they are, so
 * calling encrypt twice encrypts a value twice.
 */
package com.torvinor.support.base.utils

import android.content.Context
import com.torvinor.support.base.annotations.AESFiled

/**
 * Encrypts or decrypts, in place, the non-empty text fields of an object marked with AESFiled.
 */
object ClassFieldAESUtils {
    @JvmStatic
    fun encrypt(context: Context, obj: Any) {
        convert(obj) { AESUtils.encrypt(context, it)!! }
    }

    @JvmStatic
    fun decrypt(context: Context, obj: Any) {
        convert(obj) { AESUtils.decrypt(context, it) }
    }

    private fun convert(obj: Any, transform: (String) -> String) {
        obj.javaClass.declaredFields.filter { it.isAnnotationPresent(AESFiled::class.java) }.forEach {
            it.isAccessible = true
            val value = it.get(obj)
            if (value is String && value.isNotEmpty()) it.set(obj, transform(value))
        }
    }
}
