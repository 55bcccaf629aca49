/*
 * Builds the HTTP requests for the phone-verification flow and returns them as Observables passed
 * through HttpUtils.compose. Each method fills a map of form parameters and completes it with
 * HttpCompleteUtils.completeNotSign. It then calls the matching ApiServer endpoint with the
 * current SDK language. The risk check goes to the game base domain, while creating a ticket,
 * sending the code and verifying it go to the login base domain. The presenter calls them in
 * order: check, createTicket, sendMobileCaptcha, then verifyMobileCaptcha.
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

class VerifyPhoneModel : ApiContract.VerifyPhone, ApiContract.RiskyCheck, ApiContract.CreateTicket {
    /**
     * actionTicket must be the ticket from createTicket; the same ticket is sent when the code is
     * sent and when it is verified.
     */
    override fun verifyMobileCaptcha(actionTicket: String?, actionType: String?, captcha: String?): Observable<Any> {
        val params: MutableMap<String, String?> = HashMap()
        params["action_ticket"] = actionTicket
        params["action_type"] = actionType
        params["captcha"] = captcha
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkLogin).verifyMobileCaptcha(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params)))
    }

    override fun sendMobileCaptcha(actionTicket: String?, actionType: String?, mobile: String?, safeMobile: String?, id: String?, challenge: String?, seccode: String?, validate: String?): Observable<Any> {
        val params: MutableMap<String, String?> = HashMap()
        params["action_ticket"] = actionTicket
        params["action_type"] = actionType
        // Blank mobile and safe_mobile values are left out of the form. The presenter passes empty
        // strings for both, so neither is sent from that path.
        if (!TextUtils.isEmpty(mobile)) {
            params["mobile"] = mobile
        }
        if (!TextUtils.isEmpty(safeMobile)) {
            params["safe_mobile"] = safeMobile
        }
        val mmtHeader: String
        // The id and challenge fields travel in a header, not in the form. For example, id "r1"
        // with no challenge fields gives "id=r1;". With challenge "c1", seccode "s1" and validate
        // "v1" it gives "id=r1;c=c1;s=s1;v=v1". The short form is used only when all three fields
        // are empty.
        mmtHeader = if (TextUtils.isEmpty(challenge) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)) {
            "id=$id;"
        } else {
            "id=$id;c=$challenge;s=$seccode;v=$validate"
        }
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkLogin).sendMobileCaptcha(SdkConfig.getInstance().lang, mmtHeader, HttpCompleteUtils.completeNotSign(params)))
    }

    override fun check(actionType: String?, apiName: String?, email: String?, mobile: String?, username: String?): Observable<RiskyCheckEntity> {
        val params: MutableMap<String, String?> = HashMap()
        params["action_type"] = actionType
        params["api_name"] = apiName
        params["username"] = username
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkGame).check(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params)))
    }

    override fun createTicket(uuid: String?, token: String?, actionType: String?): Observable<TicketEntity> {
        val params: MutableMap<String, String?> = HashMap()
        params["action_type"] = actionType
        // The account uid is sent as account_id and the account token as game_token.
        params["account_id"] = uuid
        params["game_token"] = token
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkLogin).createTicket(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params)))
    }
}
