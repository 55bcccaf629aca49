/*
 * Builds the HTTP requests for binding an email, sending its captcha, creating an action ticket
 * and running a risk check. Each method puts its fields in a map and passes it through
 * HttpCompleteUtils.completeNotSign. It then creates an ApiServer client and wraps the call in
 * HttpUtils.compose, passing the current SDK language. The risk check targets the getBaseSdkGame
 * domain, and the other three target getBaseSdkLogin.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.TicketEntity

class BindEmailModel : ApiContract.BindEmail, ApiContract.CreateTicket, ApiContract.RiskyCheck {

    override fun emailCaptcha(email: String?, requestId: String?, challenge: String?, seccode:String?, validate:String?): Observable<Any> {
        // action_type is fixed to bind_email, whatever the caller's context.
        val params = hashMapOf(
                "action_type" to "bind_email",
                "email" to email)
        // With requestId "r1" and no geetest fields the header is "id=r1;". If any field is
        // present, the header is "id=r1;c=...;s=...;v=...".
        val mmt = if (TextUtils.isEmpty(challenge) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)) "id=$requestId;"
        else "id=$requestId;c=$challenge;s=$seccode;v=$validate"
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
                .emailCaptcha(SdkConfig.getInstance().getLang(), mmt, HttpCompleteUtils.completeNotSign(params)))
    }

    /**
     * Sends the ticket from createTicket as action_ticket, together with the captcha and email.
     */
    override fun bindEmail(ticket: String, captcha: String, email: String): Observable<Any> {
        val params = hashMapOf(
                "action_ticket" to ticket,
                "captcha" to captcha,
                "email" to email)
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
                .bindEmail(SdkConfig.getInstance().getLang(), HttpCompleteUtils.completeNotSign(params)))
    }

    /**
     * uuid is sent as account_id and token as game_token, with action_type fixed to bind_email.
     */
    override fun createTicket(uuid: String?, token: String?, actionType: String?): Observable<TicketEntity> {
        val params = hashMapOf(
                "action_type" to "bind_email",
                "account_id" to uuid,
                "game_token" to token)
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin())
                .createTicket(SdkConfig.getInstance().getLang(), HttpCompleteUtils.completeNotSign(params)))
    }

    override fun check(
        actionType: String?,
        apiName: String?,
        email: String?,
        mobile: String?,
        username: String?,

    ): Observable<RiskyCheckEntity> {
        // hashMapOf accepts the nullable arguments as they are, so these entries may hold null
        // values.
        val params = hashMapOf(
                "action_type" to actionType,
                "api_name" to apiName,
                "username" to username,
                "email" to email)
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkGame())
                .check(SdkConfig.getInstance().getLang(), HttpCompleteUtils.completeNotSign(params)))

    }

}
