/*
 * Runs the bind-email phone-verification requests for VerifyPhoneActivity and feeds the results
 * back to it. check asks the risk endpoint whether a Geetest challenge is needed. If a challenge
 * is needed, it goes to the activity, which calls createTicket once it is solved. If not, check
 * calls createTicket directly. createTicket stores the ticket and sends the code, and
 * verifyMobileCaptcha later checks the user's code against that stored ticket before handing it to
 * bindEmail. Every subscription is added to compositeSubscription, and each request shows the
 * phone_message_request notice text.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils

import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.TicketEntity

class VerifyPhonePresenter(activity: VerifyPhoneActivity) : BaseMvpPresenter<VerifyPhoneActivity, VerifyPhoneModel>(activity, VerifyPhoneModel()) {
    fun check() {
        val account = SdkConfig.getInstance().currentAccount
        // With no current account, the risk check is skipped and nothing further happens.
        if (account != null) {
            mModel.check("bind_email", "/shield/api/mobileCaptcha", "", "", account.name)
                    .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>(mActivity.sdkActivity) {
                        override fun call(entity: RiskyCheckEntity) {
                            // A Geetest action without challenge data, or with isGee false, does
                            // nothing. Any action other than these two is ignored.
                            if (entity.action == "ACTION_GEETEST") {
                                if (entity.geetest != null && entity.isGee) {
                                    mActivity.startMMT(entity.toGeeJson())
                                }
                            } else if (entity.action == "ACTION_NONE") {
                                // With no challenge required, the risk-check id is passed with
                                // empty challenge fields, so the send-code header carries only the
                                // id.
                                createTicket(entity.id, "", "", "")
                            }
                        }

                        override fun getNoticeText(): String {
                            return OSTools.getString("phone_message_request")
                        }
                    }).also { compositeSubscription.add(it) }
        }
    }

    fun sendCaptcha(ticket: String?, id: String?, challenge: String?, seccode: String?, validate: String?) {
        mModel.sendMobileCaptcha(ticket, "bind_email", "", "", id, challenge, seccode, validate)
                .subscribe(object : OverSeaProgressSubscriber<Any>(mActivity.sdkActivity) {
                    override fun call(p: Any) {
                        ToastUtils.show(mActivity.sdkActivity.applicationContext, OSTools.getString("captcha_success"))
                        mActivity.getCaptchaSuccess()
                    }

                    override fun getNoticeText(): String {
                        return OSTools.getString("phone_message_request")
                    }
                }).also { compositeSubscription.add(it) }
    }

    fun createTicket(id: String?, challenge: String?, seccode: String?, validate: String?) {
        val account = SdkConfig.getInstance().currentAccount
        if (account != null) {
            mModel.createTicket(account.uid, account.token, "bind_email")
                    .subscribe(object : OverSeaProgressSubscriber<TicketEntity>(mActivity.sdkActivity) {
                        override fun call(ticketEntity: TicketEntity) {
                            // Stored before the code is sent, so a later verify call reuses the
                            // same ticket.
                            ticket = ticketEntity.ticket
                            sendCaptcha(ticketEntity.ticket, id, challenge, seccode, validate)
                        }

                        override fun getNoticeText(): String {
                            return OSTools.getString("phone_message_request")
                        }
                    }).also { compositeSubscription.add(it) }
        }
    }

    /**
     * Empty until the first ticket is created; each later createTicket result overwrites it.
     */
    private var ticket = ""
    fun verifyMobileCaptcha(captcha: String?) {
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, OSTools.getString("captcha_empty"))
            return
        }
        // Only exactly six characters pass. For example, "12345" or "1234567" shows
        // invaild_captcha, and no request is sent.
        if (captcha!!.length != 6) {
            ToastUtils.show(mActivity.sdkActivity.applicationContext, OSTools.getString("invaild_captcha"))
            return
        }
        mModel.verifyMobileCaptcha(ticket, "bind_email", captcha)
                .subscribe(object : OverSeaProgressSubscriber<Any>(mActivity.sdkActivity) {
                    override fun call(s: Any) {
                        // On success, the same ticket is handed on to the bind-email screen.
                        mActivity.bindEmail(ticket)
                    }

                    override fun getNoticeText(): String {
                        return OSTools.getString("phone_message_request")
                    }
                }).also { compositeSubscription.add(it) }
    }
}
