/*
 * Parses a JSON string once at construction and looks up keys at the top level or inside the
 * optional "ext" object, returning null for missing or empty values.
 */
package com.torvinor.support.config

import org.json.JSONObject

data class RuntimeConfig(private val configString: String) {

    private val runtimeJson: JSONObject = JSONObject(configString)
    /**
     * A missing or non-object "ext" becomes an empty object, so extensionValue returns null for
     * every key.
     */
    private val extensionJson: JSONObject = runtimeJson.optJSONObject("ext") ?: JSONObject()

    fun extensionValue(key: String): String? {
        val value = extensionJson.optString(key)
        return if (value == "") {
            null
        } else {
            value
        }
    }

    fun load(key: String): String? {
        val value = runtimeJson.optString(key)
        return if (value == "") {
            null
        } else {
            value
        }
    }

    fun game(): String {
        // Throws NullPointerException when "game" is absent or empty.
        return load("game")!!
    }
}
