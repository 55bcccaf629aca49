package com.torvinor.support.base

import android.content.Context
import android.view.View
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject
import java.util.TreeMap

object Tools {
    /**
     * A JSON object in assets as text values by key; throws IOException when the file can't be read.
     */
    fun getConfigMapJson(context: Context, fileName: String): Map<String, String> {
        val json = readJson(context, fileName)
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    /**
     * A JSON object of objects in assets, such as style values by screen.
     */
    fun getConfigListJson(context: Context, fileName: String): Map<String, Map<String, String>> {
        val json = readJson(context, fileName)
        return json.keys().asSequence().associateWith { key ->
            val item = json.getJSONObject(key)
            item.keys().asSequence().associateWith { item.optString(it) }
        }
    }

    /**
     * A map sorted by key, as request signing needs.
     */
    fun <T> getSortMap(clazz: Class<T>): MutableMap<String, T> = TreeMap()

    /**
     * Sets the current language's font, when there is one, on view and the text views in it.
     */
    fun applyFont(view: View) {
        val path = getFontParentPath(view.context) + InfoModuleHandler.instance.language + ".ttf"
        try {
            com.landaRen.support.utils.Tools.applyFont(view, path, com.landaRen.support.utils.Tools.createTypeface(view.context, path))
        } catch (e: Exception) {
            ComboLog.d("apply font error", e)
        }
    }

    private fun readJson(context: Context, fileName: String): JSONObject {
        return JSONObject(context.assets.open(fileName).bufferedReader().use { it.readText() })
    }
}
