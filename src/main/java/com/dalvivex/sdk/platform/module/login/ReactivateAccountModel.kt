/*
 * Sends the reactivation request to the SDK login domain with the current language and the action
 * ticket, after completeNotSign processing. It returns the composed observable of the login
 * result.
 */
package com.dalvivex.sdk.platform.module.login

import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity

class ReactivateAccountModel : ApiContract.ReactivateAccount {
    override fun reactivateAccount(actionTicket: String?): Observable<PhoneLoginEntity> {
        // A null ticket is still put in the map under action_ticket.
        val params = hashMapOf("action_ticket" to actionTicket)

        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkLogin)
                .reactivateAccount(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
        )
    }
}
