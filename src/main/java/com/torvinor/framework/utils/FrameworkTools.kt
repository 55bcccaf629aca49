/*
 * Small conversion and environment helpers: string-to-boolean and string-to-int parsing with a
 * fallback, JSON-object-to-map conversion, lookup of the current process name, and reading a
 * version string from the app's manifest meta-data. The parsers return the given default or an
 * empty map on null, empty or malformed input instead of throwing.
 */
package com.torvinor.framework.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * @description: 工具类
 */
object FrameworkTools {
    fun stringToBoolSafely(value: String?, defaultValue: Boolean): Boolean {
        var result: Boolean
        result = defaultValue
        if (TextUtils.isEmpty(value)) {
            return defaultValue
        }
        try {
            // parseBoolean does not throw: "true" in any letter case gives true, and anything
            // else, such as "yes", gives false rather than the default.
            result = java.lang.Boolean.parseBoolean(value)
        } catch (e: Exception) {
            ComboLog.w("string to bool error", e)
            return result
        }
        return result
    }

    fun stringToIntSafely(value: String?, defaultValue: Int): Int {
        var result: Int
        result = defaultValue
        if (TextUtils.isEmpty(value)) {
            return defaultValue
        }
        try {
            // For example "42" gives 42, while "4.2" or "99999999999" throws NumberFormatException
            // and the default is returned.
            result = Integer.parseInt(value)
        } catch (e: Exception) {
            ComboLog.w("string to int error", e)
            return result
        }
        return result
    }

    fun jsonToMapSafety(params: String?): Map<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()
        try {
            // A null string returns the empty map at once, and text that is not a JSON object also
            // ends with the empty map; values stay as opt returns them, so nested objects remain
            // JSONObject or JSONArray.
            val json = JSONObject(params ?: return map)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = json.opt(key)
            }
        } catch (e: JSONException) {
            ComboLog.w("jsonToMapSafety error!", e)
        }
        return map
    }

    fun getCurrentProcessName(context: Context): String {
        val pid = Process.myPid()
        var processName = ""
        val manager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans the app's running processes for the current pid; "" is returned when none matches.
        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }
        return processName
    }

    /**
     * The default context is read from SDKConfig only when the caller omits it; defaultVersion
     * comes back when the package, the meta-data bundle or the COMBO_SDK_VERSION key is missing.
     */
    fun getSdkVersion(context: Context = SDKConfig.getInstance().activity, defaultVersion: String = "1.0.0") : String {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val appMetaData = appInfo.metaData
            return appMetaData?.getString("COMBO_SDK_VERSION", defaultVersion) ?: defaultVersion
        } catch (ex: PackageManager.NameNotFoundException) {
        }
        return defaultVersion
    }

    /**
     * For example a stored 5 or "5" gives 5, and a missing or null value gives 0.
     */
    private fun getMapIntValueSafety(params: Map<String, Any?>?, key: String): Int {
        if (params?.get(key) != null) {
            val result = params[key].toString()
            if (result != null) {
                return Integer.parseInt(result)
            }
        }
        return 0
    }
}
