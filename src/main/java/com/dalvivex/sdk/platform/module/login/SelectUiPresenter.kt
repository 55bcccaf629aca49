/*
 * Verifies the account chosen on the quick-login screen, choosing the request by account type.
 * Guest accounts log in again with a signed, device-based body, while other accounts have their
 * stored uid and token checked. Both requests come from SelectUiModel and are observed by an
 * OverSeaProgressSubscriber bound to the host activity, and each subscription is added to
 * compositeSubscription. Success hands control to LoginManager, while a rejected token removes the
 * stored account and opens the full account login.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Context
import android.os.Bundle
import com.torvinor.lib.third.rx.Observable
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.PreferenceTools
import com.dalvivex.sdk.platform.common.db.dao.AccountDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager

class SelectUiPresenter(activity: SelectUiActivity) :
    BaseMvpPresenter<SelectUiActivity, SelectUiModel>(activity, SelectUiModel()) {

    private val accountDao: AccountDao = AccountDaoImpl() //账号数据库 dao

    fun startVerify(account: Account?) {
        // With no account selected, no request is sent.
        if (account == null) {
            return
        }
        // Type 3 logs in as a guest. Client and device go in the signed params and the game
        // version in the unsigned extras, and completeSign builds the body from both.
        if (account.type == Account.TYPE_GUEST) {
            val params = hashMapOf(
                "client" to "Android",
                "device" to SdkConfig.getInstance().gameConfig.deviceId
            )
            val unsignedExtras = mutableMapOf("g_version" to BaseInfo.getInstance().gameVersion)
            val body = HttpCompleteUtils.completeSign(params.toMutableMap(), unsignedExtras)
            val observable: Observable<GuestLoginEntity> = mModel.guestLogin(body)
            // On failure only the login_status_os flag is reset, and the screen is not finished
            // here.
            val subscription = observable.subscribe(object : OverSeaProgressSubscriber<GuestLoginEntity>(mActivity.sdkActivity) {
                override fun handleOnError(e: Throwable) {
                    PreferenceTools.saveBoolean(mActivity.sdkActivity, "login_status_os", true)
                }

                override fun call(guestLoginEntity: GuestLoginEntity) {
                    // On success the screen closes, the returned guest is stored and made the
                    // current account, and LoginManager receives its uid, token and country.
                    mActivity.sdkActivity.finish()
                    val guest = guestLoginEntity.obtainGuest()
                    SdkConfig.getInstance().currentAccount = accountDao.saveGuestAccount(guest)
                    LoginManager.getInstance()
                        .loginResult(guest.uid, guest.token, true, guest.country)
                    LoginSuccessTipsManager.getInstance().showOld()
                }
            })
            compositeSubscription.add(subscription)
        } else {
            val observable = mModel.verifyToken(account.uid, account.token)
            val subscription = observable.subscribe(object : OverSeaProgressSubscriber<PhoneLoginEntity>(mActivity.sdkActivity) {
                // Replaces the message shown for API errors with the token_invalid string.
                override fun getAPIExceptionShow(): String {
                    return OSTools.getString("token_invalid")
                }

                override fun handleOnError(e: Throwable) {
                    // Only an invalid-token API error discards the stored account; any other error
                    // leaves it in the database.
                    if (e is APIException && e.isTokenInvalid) {
                        accountDao.deleteById(account.id)
                        PreferenceTools.saveBoolean(SdkConfig.getInstance().activity as Context, "login_status_os", true)
                        // The bundle carries the previous account type and login name into the
                        // account login flow.
                        val bundle = Bundle()
                        bundle.putInt("previous_login_type", account.type)
                        bundle.putString("username", account.loginAccount)
                        LoginManager.getInstance().accountLogin(null, bundle)
                    }
                }

                override fun call(entity: PhoneLoginEntity) {
                    // The server's account is used, but type and loginAccount are copied from the
                    // stored entry before afterLogin receives it along with the reactivation and
                    // device-grant flags.
                    val backAccount = entity.account.toAccount()
                    backAccount.type = account.type
                    backAccount.loginAccount = account.loginAccount
                    LoginManager.getInstance().afterLogin(
                        mActivity.sdkActivity,
                        entity.isReactivateRequired,
                        entity.isDeviceGrantRequired,
                        true, backAccount
                    )
                }
            })
            compositeSubscription.add(subscription)
        }
    }
}
