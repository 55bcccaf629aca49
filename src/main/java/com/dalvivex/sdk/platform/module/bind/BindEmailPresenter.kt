/*
 * Drives binding an email address to the current account. The screen first calls check, which
 * either hands a challenge to the activity or goes straight to sendCaptcha; once the user has a
 * captcha, createTicket gets a one-off ticket and passes it to bindEmail. On success the new email
 * is written to the in-memory account, persisted, and the activity is told to finish the login.
 * Every request is an observable subscribed with a progress subscriber and added to
 * compositeSubscription, and createTicket and check do nothing when no account is logged in.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.TicketEntity

class BindEmailPresenter(activity: BindEmailActivity) : BaseMvpPresenter<BindEmailActivity, BindEmailModel>(activity, BindEmailModel()) {

    /**
     * The ticket from the success callback goes into bindEmail with fromVerifyPhone set to false,
     * so the invalid-ticket back navigation in bindEmail is never taken from this path.
     */
    fun createTicket(email: String, captcha: String) {
        val account = SdkConfig.getInstance().currentAccount
        account?.let {
            val subscription = mModel.createTicket(account.uid, account.token, "bind_email")
                .subscribe(object : OverSeaProgressSubscriber<TicketEntity>(mActivity.getSdkActivity()) {
                    override fun call(t: TicketEntity) {
                        bindEmail(false, t.ticket, email, captcha)
                    }

                    override fun getNoticeText(): String =
                        OSTools.getString("phone_message_request")
                })
            compositeSubscription.add(subscription)
        }
    }

    /**
     * The fromVerifyPhone flag only changes error handling; ticket, captcha and email are passed
     * to the model in that order.
     */
    fun bindEmail(fromVerifyPhone: Boolean, ticket: String, email: String, captcha: String) {
        val subscription = mModel.bindEmail(ticket, captcha, email)
            .subscribe(object : OverSeaProgressSubscriber<Any>(mActivity.getSdkActivity()) {
                override fun call(t: Any) {
                    // The email is set on the in-memory account before saveOrUpdate so that the
                    // persisted row already holds the new address.
                    SdkConfig.getInstance().currentAccount!!.setEmail(email)
                    AccountDaoImpl().saveOrUpdate(SdkConfig.getInstance().currentAccount!!)
                    ToastUtils.show(mActivity.getSdkActivity().applicationContext, OSTools.getString("bind_email_success"))
                    mActivity.loginSucceed()
                }

                // This override only reacts to an APIException reporting an invalid ticket when
                // the flow came from phone verification, by leaving the screen; any other error
                // gets no action here.
                override fun handleOnError(throwable: Throwable?) {
                    if (throwable is APIException && fromVerifyPhone && throwable.isTicketInvalid()) {
                        mActivity.getSdkActivity().onBackPressed()
                    }
                }

                override fun getNoticeText(): String =
                    OSTools.getString("phone_message_request")
            })
        compositeSubscription.add(subscription)
    }

    fun check(email: String) {
        val account = SdkConfig.getInstance().currentAccount
        account?.let {
            val subscription = mModel.check("bind_email", "/shield/api/emailCaptcha", email, "", account.name)
                .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>(mActivity.getSdkActivity()) {
                    // Only two actions are handled: "ACTION_GEETEST" with a geetest payload and
                    // isGee true opens the challenge, and "ACTION_NONE" requests the captcha at
                    // once with the risk id and empty challenge fields. Any other action, or a
                    // challenge without a payload, ends silently.
                    override fun call(entity: RiskyCheckEntity) {
                        if (entity.action == "ACTION_GEETEST") {
                            if (entity.geetest == null || !entity.isGee) {
                                return
                            }
                            mActivity.startMMT(entity.toGeeJson())
                        } else if (entity.action == "ACTION_NONE") {
                            sendCaptcha(email, entity.id, "", "", "")
                        }
                    }

                    override fun getNoticeText(): String =
                        OSTools.getString("phone_message_request")
                })
            compositeSubscription.add(subscription)
        }
    }

    fun sendCaptcha(email: String?, id: String?, geetestChallenge: String?, geetestSeccode: String?, geetestValidate: String?) {
        // A null or empty email stops here with a toast and no request, which is what lets the
        // next line assert non-null.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(mActivity.getSdkActivity().applicationContext, OSTools.getString("email_empty"))
            return
        }
        val subscription = mModel.emailCaptcha(email!!, id, geetestChallenge, geetestSeccode, geetestValidate)
            .subscribe(object : OverSeaProgressSubscriber<Any?>(mActivity.getSdkActivity()) {
                override fun call(t: Any?) {
                    ToastUtils.show(mActivity.getSdkActivity().applicationContext, OSTools.getString("captcha_success"))
                    mActivity.getCaptchaSuccess()
                }
            })
        compositeSubscription.add(subscription)
    }

}
