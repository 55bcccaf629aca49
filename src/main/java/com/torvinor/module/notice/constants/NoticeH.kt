/*
 * Builds the notice API base URL. When BaseInfo has a domain and the env matches, the domain is
 * filled into the China or overseas template; otherwise the configured activityDomain is used.
 */
package com.torvinor.module.notice.constants

import android.text.TextUtils
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.config.ConfigCenter

object NoticeH {
    val url: String? get() {
        val noticeDomain = ConfigCenter.currentConfig().activityDomain
        if (TextUtils.isEmpty(BaseInfo.getInstance().domain)) {
            return noticeDomain
        }
        // Env 2 or 20 picks the overseas template and 0 or 19 the China one. For example, domain
        // abc under env 2 yields a host starting with abc-api-os.
        when (InfoModuleHandler.getInstance().env) {
            2, 20 -> {
                return String.format(GAME_PRO_OS, BaseInfo.getInstance().domain)
            }
            0, 19 -> return String.format(
                GAME_PRO_CN,
                BaseInfo.getInstance().domain
            )
        }
        // Any other env ignores the BaseInfo domain.
        return noticeDomain
    }

    /**
     * 获取中国区游戏公告链接
     */
    private const val GAME_PRO_CN = "https://%s-api.notice-host.example/common/"

    /**
     * 获取海外游戏公告链接
     */
    private const val GAME_PRO_OS = "https://%s-api-os.notice-host.example/common/"
}
