/*
 * Runs account reactivation. It takes the pending temp account from SDK config, sends its
 * reactivate ticket through the model, and on success hands the returned account to LoginManager
 * to finish login. The progress subscriber uses the login_request string as its notice, and each
 * subscription joins the presenter's composite subscription.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity

class ReactivateAccountPresenter(activity: ReactivateAccountActivity) : BaseMvpPresenter<ReactivateAccountActivity, ReactivateAccountModel>(activity, ReactivateAccountModel()) {

    fun reactivate() {
        val tempAccount = SdkConfig.getInstance().tempAccount
        // With no temp account, no request is sent.
        if (tempAccount != null) {
            val subscription = mModel.reactivateAccount(tempAccount.reactivateTicket)
                .subscribe(object : OverSeaProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {
                    override fun call(phoneLoginEntity: PhoneLoginEntity) {
                        val account: Account = phoneLoginEntity.account.toAccount()
                        // Type and login name come from the temp account, not from the server
                        // response.
                        account.type = tempAccount.type
                        account.loginAccount = tempAccount.loginAccount
                        LoginManager.getInstance().afterLogin(mActivity.sdkActivity, false, phoneLoginEntity.isDeviceGrantRequired, true, account)
                    }

                    override fun getNoticeText(): String {
                        return OSTools.getString("login_request")
                    }
                })
            compositeSubscription.add(subscription)
        }
    }

}
