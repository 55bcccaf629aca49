/*
 * Builds the request bodies for the device-grant flow and returns HttpUtils-composed observables
 * that the presenter subscribes to. check asks for a risk decision first. preGrant then sends the
 * account's action ticket, a device description and the chosen way, with the captcha results
 * packed into a separate verify string. grant exchanges the entered code together with a ticket.
 * Every call goes through ApiServer on MDKOverSeaDomain.baseSdkGame, passes the SDK's current
 * language and wraps its map with HttpCompleteUtils.completeNotSign. No state is kept here, so the
 * caller decides the order of calls.
 */
package com.dalvivex.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.DeviceUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.GrantEntity
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity

class DeviceGrantModel : ApiContract.DeviceGrant, ApiContract.RiskyCheck {
    override fun preGrant(
        actionTicket: String?,
        way: String?,
        requestId: String?,
        challenge: String?,
        seccode: String?,
        validate: String?
    ): Observable<PreGrantTicketEntity?>? {
        // The device map is nested under the "device" key of the body. Its values are read from
        // SdkConfig at call time, so SdkConfig must already hold the game config and the activity.
        val device: MutableMap<String, Any?> = HashMap()
        device["client"] = 2
        device["device_id"] = SdkConfig.getInstance().gameConfig.deviceId
        device["device_model"] = DeviceUtils.getDeviceModel()
        device["device_name"] =
            DeviceUtils.getUserName(SdkConfig.getInstance().activity.applicationContext)
        val bodyMap: MutableMap<String, Any?> = HashMap()
        bodyMap["action_ticket"] = actionTicket
        bodyMap["device"] = device
        bodyMap["way"] = way
        // Without captcha results only the request id is sent
        val verifyData: String = if (TextUtils.isEmpty(challenge) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(
                validate
            )
        ) {
            "id=$requestId;"
        } else {
            "id=$requestId;c=$challenge;s=$seccode;v=$validate"
        }
        // verifyData is passed as its own argument, not in the body. For example, requestId "r1"
        // with challenge "a", seccode "b" and validate "c" gives "id=r1;c=a;s=b;v=c", while all
        // three empty gives "id=r1;". If only some are given, the long form is used and a null
        // value appears as the text null.
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MDKOverSeaDomain.baseSdkGame
            ).preGrant(SdkConfig.getInstance().lang, verifyData, HttpCompleteUtils.completeNotSign(bodyMap))
        )
    }

    override fun grant(
        code: String?,
        ticket: String?
    ): Observable<GrantEntity?>? {
        // Both values go in as given, so a null or empty ticket is sent as-is.
        val params: MutableMap<String, Any?> = HashMap()
        params["code"] = code
        params["ticket"] = ticket
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MDKOverSeaDomain.baseSdkGame
            ).grant(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
        )
    }

    override fun check(
        actionType: String?,
        apiName: String?,
        email: String?,
        mobile: String?,
        username: String?
    ): Observable<RiskyCheckEntity?>? {
        // The parameters keep the order in which they are added. An empty email, mobile or
        // username is left out entirely rather than sent blank.
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["action_type"] = actionType
        params["api_name"] = apiName
        if (!TextUtils.isEmpty(email)) {
            params["email"] = email
        }
        if (!TextUtils.isEmpty(mobile)) {
            params["mobile"] = mobile
        }
        if (!TextUtils.isEmpty(username)) {
            params["username"] = username
        }
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MDKOverSeaDomain.baseSdkGame
            ).check(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
        )
    }
}
