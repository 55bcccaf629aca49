/*
 * Creates singletons by class name through reflection and calls methods by name with a single Map
 * argument, logging reflection failures and returning null or false instead of throwing.
 * classLoading resolves the class, finds a no-argument getInstance either on its Companion object
 * or as a static method, and casts the result to the caller's type. invokeReturn and invoke share
 * one lookup path, a public method named funcName taking a Map called on obj; the first hands back
 * its result, the second reports only whether the call finished.
 */
package com.torvinor.framework.utils

import android.text.TextUtils
import android.util.Log
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ClassUtils {
    companion object {
        /**
         * Because the function is inline with a reified T, its body is copied into each caller and
         * the final cast checks against the real T. It returns null when className is null or
         * empty, the class cannot be loaded, no getInstance is found, or the call fails with one
         * of the caught exceptions.
         */
        @Deprecated("将会被移除，不建议使用")
        inline fun <reified T> classLoading(className: String, isKotlin: Boolean): T? {
            ComboLog.d("class loading className : $className,isKotlin : $isKotlin")
            if (TextUtils.isEmpty(className)) {
                ComboLog.w("class name is null")
                return null
            }
            val clazz: Class<*>
            try {
                // Any exception here, not only a missing class, ends in null.
                clazz = Class.forName(className)
            } catch (e: Exception) {
                ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
                return null
            }
            var getInstance: Method? = null
            var companion: Any? = null
            if (isKotlin) {
                try {
                    // On the Kotlin path the class must have a static field named Companion;
                    // setAccessible lets a private field be read, and get(null) reads it as a
                    // static field.
                    val companionField: Field = clazz.getDeclaredField("Companion")
                    companionField.setAccessible(true)
                    companion = companionField.get(null)
                    // The Companion object is the receiver for getInstance. On the non-Kotlin path
                    // `companion` stays null, which Method.invoke accepts only for a static method.
                    getInstance = companion!!.javaClass.getDeclaredMethod("getInstance")
                } catch (e: NoSuchFieldException) {
                    ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
                    return null
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }

            } else {
                try {
                    // getDeclaredMethod finds only a method declared on clazz itself, not an
                    // inherited one, and only the overload with no parameters.
                    getInstance = clazz.getDeclaredMethod("getInstance")
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }

            }
            var instance: T? = null
            try {
                // An exception thrown inside getInstance arrives wrapped as
                // InvocationTargetException; the caught exceptions leave instance null, so the
                // caller gets null rather than an exception.
                instance = getInstance?.invoke(companion) as T
            } catch (e: IllegalAccessException) {
                ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return instance
        }

        /**
         * Returns the target's return value, which is null for a void method, so a null result
         * alone does not show whether the call failed.
         */
        @Deprecated("不建议使用了，该方法马上就会被移除")
        fun invokeReturn(obj: Any?, funcName: String, params: Map<String, Any?>?): Any? {
            ComboLog.d("invoke: $funcName,params : $params")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return null
            }
            try {
                // getMethod searches public methods, inherited ones included, whose single
                // parameter type is exactly Map; a method declared to take HashMap would not
                // match.
                val m = obj.javaClass.getMethod(funcName, Map::class.java)
                if (m != null) {
                    ComboLog.d("invoke success")
                    return m.invoke(obj, params)
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }

            return null
        }

        /**
         * Returns true only when the target method ran to completion; its return value is dropped.
         */
        @Deprecated("不建议使用了，该方法马上就会被移除")
        fun invoke(obj: Any?, funcName: String, params: Map<String, Any?>?): Boolean {
            ComboLog.d("invoke: $funcName")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return false
            }
            try {
                val m = obj.javaClass.getMethod(funcName, Map::class.java)
                if (m != null) {
                    ComboLog.d("invoke success")
                    // params may be null, and then the target receives a null Map.
                    m.invoke(obj, params)
                    return true
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return false
        }
    }
}
