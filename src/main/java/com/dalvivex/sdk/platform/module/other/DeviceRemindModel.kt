/*
 * Sends an acknowledgement of the newest known device for an account. It posts latest_id,
 * game_token and account_id through ApiServer.ackNewerDevices with the current language, wrapped
 * by completeNotSign. The returned observable is left for the caller to subscribe to.
 */
package com.dalvivex.sdk.platform.module.other

import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain

class DeviceRemindModel : ApiContract.DeviceRemind {
    override fun ackNewerDevices(
        latestId: Long,
        gameToken: String?,
        accountId: String?
    ): Observable<Any?>? {
        // A null token or account id is put into the map as null rather than left out.
        val params: MutableMap<String, Any?> = HashMap()
        params["latest_id"] = latestId
        params["game_token"] = gameToken
        params["account_id"] = accountId
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MDKOverSeaDomain.baseSdkGame
            ).ackNewerDevices(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
        )
    }
}
