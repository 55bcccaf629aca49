/*
 * Drives the binding requests for BindAccountActivity in three steps. check asks the server at
 * /shield/api/login whether extra verification is needed, onBind logs in with the credentials, and
 * startBinding links the logged-in account to the current one. Between steps, state passes through
 * SdkConfig's tempAccount, which is set on login success and cleared on login error. Each request
 * is added to compositeSubscription and shows a progress notice text from OSTools.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils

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

import java.util.HashMap

class BindAccountPresenter(activity: BindAccountActivity) :
    BaseMvpPresenter<BindAccountActivity, GuestBindModel>(activity, GuestBindModel()) {
    /**
     * The username is checked before the password, so when both are empty only the username toast
     * appears.
     */
    fun check(username: String?, password: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(
                mActivity.sdkActivity,
                OSTools.getString("username_empty")
            )
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("password_empty"))
            return
        }
        compositeSubscription.add(
            mModel.check("login", "/shield/api/login", "", "", username!!)
                .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>(
                    mActivity.sdkActivity
                ) {
                    override fun getNoticeText(): String {
                        return OSTools.getString("login_request")
                    }

                    override fun call(entity: RiskyCheckEntity) {
                        // Only these two action values are handled. Any other action, or a
                        // verification action with null geetest or isGee false, leads to no
                        // further step.
                        if (entity.action == "ACTION_GEETEST") {
                            if (entity.geetest != null && entity.isGee) {
                                mActivity.startMMT(entity.toGeeJson())
                            }
                        } else if (entity.action == "ACTION_NONE") {
                            // No verification ran, so the entity id is sent as the request id and
                            // the challenge, seccode and validate fields are sent empty.
                            onBind(username!!, password!!, entity.id, "", "", "")
                        }
                    }
                })
        )
    }

    /**
     * Repeats check's empty-input guards because BindAccountActivity.onSuccess calls this
     * directly.
     */
    fun onBind(
        username: String?,
        password: String?,
        id: String?,
        challenge: String?,
        seccode: String?,
        validate: String?
    ) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(
                mActivity.sdkActivity,
                OSTools.getString("username_empty")
            )
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("password_empty"))
            return
        }
        compositeSubscription.add(
            mModel.login(username, password, id, challenge, seccode, validate)
                .subscribe(object : OverSeaProgressSubscriber<PhoneLoginEntity>(
                    mActivity.sdkActivity
                ) {
                    override fun getNoticeText(): String {
                        return OSTools.getString("login_request")
                    }

                    override fun handleOnError(t: Throwable?) {
                        // A failed login clears tempAccount, so no half-finished login stays in
                        // SdkConfig.
                        SdkConfig.getInstance().tempAccount = null
                    }

                    override fun call(parentEntity: PhoneLoginEntity) {
                        // The login username becomes the account's login name and its type is set
                        // to TYPE_ACCOUNT before it is stored as tempAccount, which startBinding
                        // then reads.
                        val account = parentEntity.getAccount().toAccount()
                        account.setLoginAccount(username)
                        account.setType(Account.TYPE_ACCOUNT)
                        SdkConfig.getInstance().tempAccount = account
                        startBinding()
                    }
                })
        )
    }

    //开始绑定
    fun startBinding() {
        // guest_id is the current account's uid and aid is the temp account's uid. The map, with
        // device and region from the game config, goes through HttpCompleteUtils.completeSign
        // before it is sent.
        val map: MutableMap<String?, Any?> =
            HashMap()
        map["guest_id"] = SdkConfig.getInstance().currentAccount
            .uid
        map["device"] = SdkConfig.getInstance().gameConfig.deviceId
        map["aid"] = SdkConfig.getInstance().tempAccount.uid
        map["region"] = SdkConfig.getInstance().gameConfig.region
        map["token"] = SdkConfig.getInstance().tempAccount.token
        compositeSubscription.add(
            mModel.bind(HttpCompleteUtils.completeSign(map))
                .subscribe(object : OverSeaProgressSubscriber<Any>(
                    mActivity.sdkActivity
                ) {
                    override fun getNoticeText(): String {
                        return OSTools.getString("bind_request")
                    }

                    override fun call(o: Any) {
                        // These values are read before temp2Current, so they describe the accounts
                        // as they stood before that call.
                        val currentUid = SdkConfig.getInstance().currentAccount.uid
                        val targetUid = SdkConfig.getInstance().tempAccount.uid
                        val token = SdkConfig.getInstance().tempAccount.token
                        SdkConfig.getInstance().temp2Current()
                        val accountDao = AccountDaoImpl()
                        // The resulting current account is saved or updated locally and the stored
                        // guest account is deleted. Then the screen closes, and BindManager shows
                        // the success tips with the uids and token captured above.
                        accountDao.saveOrUpdate(SdkConfig.getInstance().currentAccount)
                        accountDao.deleteGuestAccount()
                        mActivity.sdkActivity.finish()
                        BindManager.getInstance().bindSuccessTips(
                            SdkConfig.getInstance().currentAccount.loginAccount,
                            currentUid, targetUid, token
                        )
                    }
                })
        )
    }
}
