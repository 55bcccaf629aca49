/*
 * Drives the bind chain: risk check, then login with the existing account, then binding the
 * current guest account to it. check validates the input and asks the model for a login risk
 * check. ACTION_GEETEST hands captcha JSON back to the activity, and ACTION_NONE goes straight to
 * onBind with empty captcha fields. onBind logs in and stores the result as SdkConfig.tempAccount,
 * which startBinding reads together with currentAccount to build a signed request. After a
 * successful bind the temp account is promoted and saved, the guest record is deleted, the screen
 * closes, and the success tips are shown.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.lib.third.rx.Observable
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity

internal class BindSelectPresenter(activity: BindSelectActivity) :
        BaseMvpPresenter<BindSelectActivity, GuestBindModel>(activity, GuestBindModel()) {

    /**
     * If the action is neither value, or ACTION_GEETEST arrives without geetest data or with isGee
     * false, nothing further happens and the screen stays open.
     */
    fun check(username: String?, password: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("password_empty"))
            return
        }

        // Only the username goes to the risk check; the password is held until onBind.
        val observable: Observable<RiskyCheckEntity> = mModel.check("login", "/shield/api/login",
                "", "", username!!)

        compositeSubscription.add(observable.subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>(
                mActivity.sdkActivity) {
            override fun call(entity: RiskyCheckEntity) {
                if (entity.action == "ACTION_GEETEST") {
                    if (entity.geetest != null && entity.isGee) {
                        mActivity.startMMT(entity.toGeeJson())
                    }
                } else if (entity.action == "ACTION_NONE") {
                    // The risk-check id serves as the request id when no captcha is needed. The !!
                    // assertions rely on the empty checks above.
                    onBind(username!!, password!!, entity.id, "", "", "")
                }
            }

            override fun getNoticeText(): String {
                return OSTools.getString("login_request")
            }

        }))
    }

    /**
     * The empty checks repeat here because the activity's onSuccess also calls this with its
     * stored fields.
     */
    fun onBind(username: String?, password: String?, id: String?, challenge: String?, seccode: String?, validate: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("password_empty"))
            return
        }

        val observable: Observable<PhoneLoginEntity> = mModel.
                login(username, password, id, challenge, seccode, validate)

        compositeSubscription.add(observable.subscribe(object : OverSeaProgressSubscriber<PhoneLoginEntity>(
                mActivity.sdkActivity) {
            override fun call(parentEntity: PhoneLoginEntity) {
                // The typed username becomes loginAccount, and the account is stored as
                // tempAccount. startBinding, called next, reads its uid and token.
                val account: Account = parentEntity.account.toAccount()
                account.loginAccount = username
                account.type = Account.TYPE_ACCOUNT
                SdkConfig.getInstance().tempAccount = account
                startBinding()
            }

            override fun getNoticeText(): String {
                return OSTools.getString("login_request")
            }

            override fun handleOnError(e: Throwable?) {
                // Clears tempAccount so a failed login leaves no temp account behind.
                SdkConfig.getInstance().tempAccount = null
            }

        }))
    }

    /**
     * Expects tempAccount to be set by onBind. guest_id comes from the current account, while aid
     * and token come from the temp account. All five fields go through completeSign before the
     * request is sent.
     */
    fun startBinding() {
        val params = HashMap<String, Any?>()
        params["guest_id"] = SdkConfig.getInstance().currentAccount.uid
        params["device"] = SdkConfig.getInstance().gameConfig.deviceId
        params["aid"] = SdkConfig.getInstance().tempAccount.uid
        params["region"] = SdkConfig.getInstance().gameConfig.region
        params["token"] = SdkConfig.getInstance().tempAccount.token
        val completeSign = HttpCompleteUtils.completeSign(params)
        val observable: Observable<Any> = mModel.bind(completeSign)
        compositeSubscription.add(observable.subscribe(object : OverSeaProgressSubscriber<Any>(mActivity.sdkActivity) {
            override fun call(o: Any) {
                // Read before temp2Current, so guestId comes from the account that was current
                // when the bind request succeeded.
                val guestId = SdkConfig.getInstance().currentAccount.uid
                val aid = SdkConfig.getInstance().tempAccount.uid
                val token = SdkConfig.getInstance().tempAccount.token
                SdkConfig.getInstance().temp2Current()
                val dao = AccountDaoImpl()
                // The promoted account is saved before the guest record is deleted.
                dao.saveOrUpdate(SdkConfig.getInstance().currentAccount)
                dao.deleteGuestAccount()
                mActivity.sdkActivity.finish()
                BindManager.getInstance().bindSuccessTips(SdkConfig.getInstance().currentAccount.loginAccount,
                        guestId, aid, token)
            }

            override fun getNoticeText(): String {
                return OSTools.getString("bind_request")
            }
        }))
    }
}
