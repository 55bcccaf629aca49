/*
 * Builds the two login requests against the base login domain from MDKOverSeaDomain. Guest login
 * forwards a body that the caller has already built. Third-party login builds its own body from
 * the platform code and the access token. Both calls pass the current SdkConfig language and wrap
 * the ApiServer call with HttpUtils.compose.
 */
package com.dalvivex.sdk.platform.module.login

import com.torvinor.lib.third.okhttp3.RequestBody
import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity

open class FlexibleLoginModel : ApiContract.ThirdPartyLogin, ApiContract.GuestLogin {
    /**
     * 游客登录
     */
    override fun guestLogin(body: RequestBody?): Observable<GuestLoginEntity> {
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
                .guestLogin(SdkConfig.getInstance().lang, body))

    }

    /**
     * 第三方登录
     */
    override fun thirdPartyLogin(platform: String?, token: String?): Observable<ThirdPartyLoginEntity> {
        // Null platform or token values stay in the map. The map goes through completeNotSign,
        // whereas the presenter builds the guest body with completeSign.
        val data = mutableMapOf<String, Any?>("thirdparty" to platform,
                "access_token" to token)
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
                .thirdPartyLogin(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(data)))

    }
}
