/*
 * Supplies the two network calls behind the quick-login screen. Each is built through HttpUtils
 * against the base SDK login domain with the configured language, then returned after
 * HttpUtils.compose. verifyToken assembles its own JSON body, while guestLogin sends a body the
 * caller has already built and signed.
 */
package com.dalvivex.sdk.platform.module.login

import com.torvinor.lib.third.okhttp3.MediaType
import com.torvinor.lib.third.okhttp3.RequestBody
import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity

class SelectUiModel : ApiContract.AutoLogin, ApiContract.GuestLogin {

    override fun verifyToken(uid: String, token: String): Observable<PhoneLoginEntity> {
        // uid and token are serialized by GsonUtils into a JSON request body, for example
        // {"uid":"42","token":"t"}.
        val maps = mapOf("uid" to uid, "token" to token)
        val observable = HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
            .autoLogin(
                SdkConfig.getInstance().lang, RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toString(maps)
            )
            )
        return HttpUtils.compose(observable)
    }

    override fun guestLogin(body: RequestBody?): Observable<GuestLoginEntity> {
        val observable = HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
            .guestLogin(SdkConfig.getInstance().lang, body)
        return HttpUtils.compose(observable)
    }

}
