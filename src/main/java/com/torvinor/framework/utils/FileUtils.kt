/*
 * Builds the channel's module table from a JSON array in the app's assets. parseConfig turns each
 * array element into a ChannelConfigEntity, and parseChannelConfig instantiates each entity's
 * class by name through ClassUtils.classLoading, attaches the context and the entity's params, and
 * keys the module by its name.
 */
package com.torvinor.framework.utils

import android.content.Context
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.entity.ChannelConfigEntity
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.Tools
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

/**
 * @description: 文件读取操作
 */
object FileUtils {

    fun parseChannelConfig(context: Context): Map<String, BaseModule>? {
        try {
            // A missing asset makes parseConfig return null, which becomes an empty list, so the
            // result is an empty map rather than null; null is returned only after an IOException
            // has been reported.
            val configEntity = parseConfig(context, "channel_config_v1.5.json") ?: emptyList()
            // LinkedHashMap keeps the config's order; a repeated module_name replaces the earlier
            // module but keeps its position.
            val modules: MutableMap<String, BaseModule> = LinkedHashMap()
            for (entity in configEntity) {
                // optString gives "" for an absent jar_name, so such an entity gets null from
                // classLoading and is skipped.
                val module: BaseModule? = ClassUtils.classLoading<BaseModule?>(entity.modulePath!!, true)
                if (module != null) {
                    modules[entity.moduleName!!] = module
                    module.attachBaseContext(context, entity.extParams)
                }
            }
            ComboLog.d("parse config result --> $modules")
            return modules
        } catch (e: IOException) {
            ComboLog.d("parse channel config error", e)
            val params = hashMapOf<String, Any>(
                "module_name" to "framework",
                "msg" to "parse channel config error ,$e"
            )
            KibanaDataReport.getInstance().report(params)
        }
        return null
    }

    @Throws(IOException::class)
    private fun parseConfig(context: Context, configPath: String): List<ChannelConfigEntity>? {
        // 读取并解析 assets 下的 json 配置文件
        if (!Tools.isAssetsExits(context, configPath)) {
            return null
        }
        val input = context.assets.open(configPath)
        val entityList: MutableList<ChannelConfigEntity> = ArrayList()
        val json = Tools.readByIs(input)
        ComboLog.d("channel config --> $json")
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val node = array.getJSONObject(i)
                val entity = ChannelConfigEntity()
                entity.moduleName = node.optString("module_name")
                entity.modulePath = node.optString("jar_name")
                val params = node.opt("params")
                // An absent params key stays null; an object or array is stored as its JSON text.
                entity.extParams = if (params == null) null else params.toString()
                entityList.add(entity)
            }
        } catch (e: JSONException) {
            ComboLog.e("load config , json exception", e)
        }
        ComboLog.d("parse entity --> $entityList")
        return entityList
    }

}
