/*
 * Opens the web user center for the signed-in account, or shows a "log in first" toast when there
 * is none. The URL carries the account's token and uid, which are left empty for guest accounts.
 * It also carries a comma-separated list of third-party login names mapped from the configured
 * short codes. All state comes from SdkConfig, and the SDK activity must be set, so the method
 * logs and returns early when it is missing.
 */
package com.dalvivex.sdk.platform.module.other

import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.web.WebManager

class UserCenterManager {
    fun openUserCenter() {
        if (OSTools.isActivityEmpty()) {
            LogUtils.e("please init first")
            return
        }
        // A true stored flag counts as logged out even while currentAccount is still set.
        val isLoggedOut: Boolean =
            PreferenceTools.getBoolean(SdkConfig.getInstance().activity, "login_status_os")
        if (SdkConfig.getInstance().currentAccount != null && !isLoggedOut) {
            val accountType = SdkConfig.getInstance().currentAccount.type
            var gameToken = ""
            var accountId = ""
            // 类型 3 的账号不携带 token 和 uid
            if (accountType != Account.TYPE_GUEST) {
                gameToken = SdkConfig.getInstance().currentAccount.token
                accountId = SdkConfig.getInstance().currentAccount.uid
            }
            var loginTypes = ""
            val loginTypeList: List<String> = SdkConfig.getInstance().initConfig.supportOtherLogin()
            if (loginTypeList.isNotEmpty()) {
                var tempArray = ""
                // Short codes map to provider names; for example, ["fb","tw"] builds
                // ",facebook,twitter". An unrecognized code adds an empty entry, so ["fb","xx"]
                // ends up as "facebook,".
                for (loginType in loginTypeList) {
                    val temp: String
                    when (loginType) {
                        "fb" -> {
                            temp = "facebook"
                        }
                        "gl" -> {
                            temp = "google"
                        }
                        "tw" -> {
                            temp = "twitter"
                        }
                        else -> {
                            temp = ""
                        }
                    }
                    tempArray += ",$temp"
                }
                // The list is non-empty here, so tempArray always starts with the comma that this
                // removes.
                loginTypes = tempArray.substring(1)
            }
            WebManager.getInstance().load(
                MDKOverSeaDomain.getUserCenterUrl(
                    accountId,
                    gameToken,
                    loginTypes
                ), null, null, 2,
                OSTools.getString("user_center")
            )
        } else {
            ToastUtils.show(
                SdkConfig.getInstance().activity.applicationContext,
                OSTools.getString("login_first")
            )
        }
    }
    
    companion object {
        @Volatile
        private var INSTANCE: UserCenterManager? = null
        fun getInstance(): UserCenterManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserCenterManager().also { INSTANCE = it }
            }
        }
    }
}
