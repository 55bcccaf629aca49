/*
 * Builds the network requests for guest binding: password login, account binding and a risk check.
 * Each method creates an ApiServer proxy for a domain, calls one endpoint with the SDK language,
 * and returns the call wrapped by HttpUtils.compose as an Observable. Login encrypts the password
 * with an embedded RSA public key, assembles a captcha string and sends a JSON body that also
 * carries the game key. Bind forwards a caller-built body, and check sends a completed, unsigned
 * parameter map to the game domain.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.lib.third.okhttp3.MediaType
import com.torvinor.lib.third.okhttp3.RequestBody
import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.mvp.BaseMvpModel
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity

class GuestBindModel : BaseMvpModel, ApiContract.AccountBinding, ApiContract.AccountLogin,
    ApiContract.RiskyCheck {
    override fun login(
        username: String?,
        password: String?,
        id: String?,
        challenge: String?,
        seccode: String?,
        validate: String?
    ): Observable<PhoneLoginEntity> {
        val encPassword = RSAUtils.encryptByPublicKey(
            password,
            """MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs
9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q
CgGs52bFoYMtyi+xEQIDAQAB
"""
        )
        // Values are nullable, and the map is later extended by getLoginBody before serialization.
        val paramsBody = HashMap<String, Any?>()
        paramsBody += ("account" to username)
        paramsBody += ("password" to encPassword)
        // The is_crypto flag is sent along with the RSA-encrypted password.
        paramsBody += ("is_crypto" to true)
        // Only the id is sent when no captcha values are present
        val captcha = if (TextUtils.isEmpty(challenge) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)) {
            "id=$id;"
        } else {
            "id=$id;c=$challenge;s=$seccode;v=$validate"
        }
        // Captcha example: with id "7" and no values, the string is "id=7;". If any value is
        // present, all three are written, for example "id=7;c=a;s=b;v=c", with no trailing
        // semicolon.
        val sdkServer = HttpUtils.create(
            ApiServer::class.java,
            MDKOverSeaDomain.baseSdkLogin
        )
        // The captcha goes as its own argument, separate from the JSON body.
        return HttpUtils.compose(
            sdkServer.login(
                SdkConfig.getInstance().lang,
                captcha,
                getLoginBody(paramsBody)
            )
        )
    }

    /**
     * The body is passed through unchanged, so the caller decides its fields and content type.
     */
    override fun bind(body: RequestBody?): Observable<Any> {
        val sdkServer = HttpUtils.create(
            ApiServer::class.java,
            MDKOverSeaDomain.baseSdkLogin
        )
        return HttpUtils.compose(sdkServer.guestBind(SdkConfig.getInstance().lang, body))
    }

    /**
     * Mutates the given map by adding game_key, then serializes the whole map to JSON with UTF-8
     * content type.
     */
    private fun getLoginBody(params: MutableMap<String, Any?>): RequestBody {
        params += ("game_key" to SdkConfig.getInstance().gameConfig.gameKey)
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            GsonUtils.toString(params)
        )
    }

    /**
     * Only action_type, api_name and username are put into the map before completeNotSign runs.
     * The request targets the game domain instead of the login domain.
     */
    override fun check(
        action_type: String?,
        api_name: String?,
        email: String?,
        mobile: String?,
        username: String?
    ): Observable<RiskyCheckEntity> {
        val params = HashMap<String, String?>()
        params += ("action_type" to action_type)
        params += ("api_name" to api_name)
        params += ("username" to username)
        val sdkServer = HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkGame)
        return HttpUtils.compose(sdkServer.check(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params)))
    }

}
