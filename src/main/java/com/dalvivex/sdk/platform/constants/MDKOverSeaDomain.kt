package com.dalvivex.sdk.platform.constants

import com.dalvivex.sdk.platform.config.SdkConfig
import com.torvinor.support.config.ConfigCenter

/**
 * The account SDK's server and web-page addresses, taken from the settings of SdkConfig's env.
 */
object MDKOverSeaDomain {

    // mdk/shield, mdk/guest and mdk/luckycat
    @get:JvmName("baseSdkLogin")
    var baseSdkLogin = ""
        private set

    // account/risky and account/device
    @get:JvmName("baseSdkGame")
    var baseSdkGame = ""
        private set

    private var web = ""

    val registerUrl get() = web + "register"
    val forgetUrl get() = web + "forget"
    val twitterUrl get() = web + "twitter"
    val grantHelpUrl get() = web + "grant_help"

    // callers use both the property and the getter form
    fun getBaseSdkLogin() = baseSdkLogin
    fun getBaseSdkGame() = baseSdkGame

    fun setEnv() {
        val config = ConfigCenter.loadConfig(SdkConfig.getInstance().env.toIntOrNull() ?: 0)
        baseSdkLogin = config.apiSDKDomain
        baseSdkGame = config.gameApiDomain
        web = config.userDomain + "/"
    }

    fun getVietnamRealNameUrl() = web + "realname"

    fun getKoreaRealNameUrl(uid: String, token: String?, needGuardian: Boolean) =
        web + "realname_kr?uid=$uid&token=$token&guardian=$needGuardian"

    fun getUserCenterUrl(accountId: String, gameToken: String, loginTypes: String) =
        web + "user_center?uid=$accountId&token=$gameToken&login_types=$loginTypes"

    fun getPayLimitUrl(uid: String, token: String, lang: String) =
        web + "pay_limit?uid=$uid&token=$token&lang=$lang"
}
