/*
 * Turns a parameter map into a JSON request body, optionally signed with the game's appKey. The
 * complete path writes game_key, then sign, then the extra entries into the caller's own map, and
 * serializes it with GsonUtils. The generate path signs the map and serializes it with a Gson that
 * leaves HTML characters unescaped.
 */
package com.dalvivex.sdk.platform.common.utils

import com.torvinor.lib.third.okhttp3.MediaType
import com.torvinor.lib.third.okhttp3.RequestBody
import com.google.gson.GsonBuilder
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.config.SdkConfig

class HttpCompleteUtils {

    companion object {

        fun completeSign(params: MutableMap<out String?, *>): RequestBody {
            return complete(params, null, true)
        }

        fun completeNotSign(params: MutableMap<out String?, *>): RequestBody {
            return complete(params, null, false)
        }

        fun complete(
            params: MutableMap<out String?, *>,
            ext: Map<String, Any?>?,
            needSign: Boolean
        ): RequestBody {
            // callers hand in maps of several key and value types; the entries added here fit them all
            @Suppress("UNCHECKED_CAST") val params = params as MutableMap<String?, Any?>
            // The cast keeps the same map, so the caller's map gains these keys. game_key is
            // written before signing, so the signature covers it.
            params["game_key"] = SdkConfig.getInstance().gameConfig?.gameKey
            if (needSign) {
                params["sign"] = Tools.sign(params, SdkConfig.getInstance().gameConfig?.appKey)
            }
            // Extra entries are added after signing, so sign does not cover them.
            ext?.forEach {
                params[it.key] = it.value
            }
            val JSON = MediaType.parse("application/json; charset=utf-8")
            return RequestBody.create(JSON, GsonUtils.toString(params))
        }

        fun generateSign(params: Map<String, Any?>): String {
            return OSTools.sign(params, SdkConfig.getInstance().gameConfig?.appKey)
        }

        fun generateRequestBody(params: Map<String, Any?>): RequestBody {
            var jsonStr: String? = ""
            val gson = GsonBuilder().disableHtmlEscaping().create()
            try {
                // If serialization throws, jsonStr stays empty and the body is sent empty.
                jsonStr = gson.toJson(params)
            } catch (e: Exception) {
            }
            val jsonType = MediaType.parse("application/json; charset=utf-8")
            return RequestBody.create(jsonType, jsonStr ?: "")
        }

        fun generateSignedRequestBody(params: MutableMap<String, *>): RequestBody {
            @Suppress("UNCHECKED_CAST") val params = params as MutableMap<String, Any?>
            // The signature is computed before the sign key exists, so it covers only the other
            // entries; this path adds no game_key.
            params["sign"] = generateSign(params)
            return generateRequestBody(params)
        }

        fun completeSign(
            params: MutableMap<out String?, *>,
            ext: Map<String, Any?>
        ): RequestBody {
            return complete(params, ext, true)
        }
    }
}
