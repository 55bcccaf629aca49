/*
 * Drives the device-grant screen through three steps. check asks for a risk decision, which either
 * hands a captcha payload to the activity or calls preGrant directly. preGrant stores the returned
 * ticket and tells the activity the code request succeeded. grant checks the entered code and
 * exchanges it, with that ticket, for a game token before finishing login. preGrantTicket is the
 * only shared state, so grant must follow a successful preGrant or it sends an empty ticket. Every
 * subscription is added to the base presenter's compositeSubscription.
 */
package com.dalvivex.sdk.platform.module.other

import android.text.TextUtils
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.GrantEntity
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.module.login.LoginManager

class DeviceGrantPresenter(activity: DeviceGrantActivity) :
    BaseMvpPresenter<DeviceGrantActivity?, DeviceGrantModel?>(
        activity, DeviceGrantModel()
    ) {
    /**
     * Written only by preGrant's success callback and read by grant. Each new preGrant replaces
     * it, so the latest one wins.
     */
    private var preGrantTicket = ""

    fun preGrant(
        account: Account,
        way: String,
        request_id: String?,
        challenge: String?,
        seccode: String?,
        validate: String?
    ) {
        // account.deviceGrantTicket becomes the action_ticket of the request.
        mModel!!.preGrant(account.deviceGrantTicket, way, request_id, challenge, seccode, validate)
            ?.subscribe(object :
                OverSeaProgressSubscriber<PreGrantTicketEntity?>(mActivity!!.sdkActivity!!) {
                override fun call(data: PreGrantTicketEntity?) {
                    preGrantTicket = data!!.ticket
                    ToastUtils.show(
                        mActivity!!.sdkActivity!!.applicationContext,
                        OSTools.getString("captcha_success")
                    )
                    mActivity!!.getCaptchaSuccess()
                }
            })?.let {
                compositeSubscription!!.add(
                    it
                )
            }
    }

    fun grant(code: String?, account: Account, way: String) {
        // The code is checked locally before any request. Empty shows one message; any length
        // other than 6 shows another. For example, "12345" is rejected and "123456" passes. Only
        // the length is checked. The message keys switch to the mail variants when way equals
        // "Way_Email".
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(
                mActivity!!.sdkActivity!!.applicationContext,
                OSTools.getString(if (TextUtils.equals("Way_Email", way)) "captcha_mail_empty" else "captcha_empty")
            )
            return
        }
        if (code!!.length != 6) {
            ToastUtils.show(
                mActivity!!.sdkActivity!!.applicationContext,
                OSTools.getString(if (TextUtils.equals("Way_Email", way)) "invaild_mail_captcha" else "invaild_captcha")
            )
            return
        }
        mModel!!.grant(code, preGrantTicket)
            ?.subscribe(object :
                OverSeaProgressSubscriber<GrantEntity?>(mActivity!!.sdkActivity) {
                override fun call(data: GrantEntity?) {
                    // The token from the grant response is set on the passed account before that
                    // account is handed to LoginManager.afterLogin.
                    account.token = data!!.gameToken
                    LoginManager.getInstance().afterLogin(mActivity!!.sdkActivity, false, false, false, account)
                }
            })?.let { compositeSubscription!!.add(it) }
    }

    fun check(email: String?, mobile: String?, way: String) {
        // Uses the temporary account from SdkConfig. When it is null, nothing is requested and no
        // message is shown. The account name is sent as the username.
        val account: Account? = SdkConfig.getInstance().tempAccount
        if (account == null) return
        mModel!!.check(
            "device_grant",
            "/device/api/preGrantByTicket",
            email,
            mobile,
            account.name
        )?.subscribe(object :
            OverSeaProgressSubscriber<RiskyCheckEntity?>(mActivity!!.sdkActivity) {
            override fun call(data: RiskyCheckEntity?) {
                // "ACTION_GEETEST" opens the captcha only when a geetest payload exists and isGee
                // is true; otherwise nothing happens. "ACTION_NONE" calls preGrant with the risk
                // id and empty captcha fields, so the verify string is "id=<id>;". Any other
                // action is ignored.
                if ("ACTION_GEETEST" == data!!.action) {
                    if (data.geetest != null && data.isGee) {
                        mActivity!!.startMMT(data.toGeeJson())
                    }
                } else if ("ACTION_NONE" == data.action) {
                    preGrant(account, way, data.id, "", "", "")
                }
            }

            // Overrides the text that the progress subscriber shows while the check runs.
            override fun getNoticeText(): String {
                return OSTools.getString("phone_message_request")
            }
        })?.let {
            compositeSubscription!!.add(
                it
            )
        }
    }
}
