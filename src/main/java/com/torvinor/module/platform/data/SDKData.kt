/*
 * A single shared instance that keeps the user, game and init data, built once through the private
 * holder object.
 */
package com.torvinor.module.platform.data

import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig

class SDKData private constructor() {
    private object SDKDataHolder {
        val holder = SDKData()
    }

    companion object {
        const val SPLASH_NAME = "sdk_splash.png"
        /**
         * JvmName shows the getter to Java as instance(), which leaves the name getInstance free
         * for the function below.
         */
        @get:JvmName("instance")
        val instance = SDKDataHolder.holder

        fun getInstance() = instance
    }

    /**
     * 用户信息
     */
    var userData: UserData? = null

    /**
     * 游戏信息
     */
    val gameData: GameData = GameData()

    /**
     * 初始化数据
     */
    var initData: InitData = InitData()

    /**
     * Returns ConfigCenter's current config on every read, with nothing cached here.
     */
    val channelParams: EnvConfig
        get() {
            return ConfigCenter.currentConfig()
        }

}
