package com.torvinor.support.config

import android.content.Context
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The settings in assets/runtime_config.json: the runtime part (game, client_type, ext) and one
 * EnvConfig entry per env under "configurations".
 */
object ConfigCenter {
    private const val CONFIG_FILE = "runtime_config.json"

    private lateinit var runtime: RuntimeConfig
    private var configs: List<EnvConfig> = emptyList()
    private var current: EnvConfig? = null

    fun init(context: Context) {
        val text = context.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() }
        runtime = RuntimeConfig(text)
        val list = JSONObject(text).getJSONArray("configurations").toString()
        configs = Gson().fromJson(list, Array<EnvConfig>::class.java).toList()
    }

    fun configurations(): Iterable<EnvConfig> = configs

    fun runtimeConfig(): RuntimeConfig = runtime

    /**
     * The entry of env and gameBiz; an empty gameBiz, or none matching, takes the env's first entry.
     */
    fun loadConfig(env: Int, gameBiz: String = ""): EnvConfig {
        return configs.firstOrNull { it.env == env && it.gameBiz == gameBiz } ?: configs.first { it.env == env }
    }

    fun setEnv(env: Int, gameBiz: String = "") {
        current = loadConfig(env, gameBiz)
    }

    /**
     * The entry set by setEnv, env 0 before.
     */
    fun currentConfig(): EnvConfig = current ?: loadConfig(0)
}
