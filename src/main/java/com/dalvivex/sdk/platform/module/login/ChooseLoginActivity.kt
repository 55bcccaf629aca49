/*
 * Shows the choose-login layout and handles its two actions: one passes control to
 * LoginManager.accountLogin, and the other runs a guest login request. The guest request sends the
 * client name and the device id, signs them into a request body, and calls ApiServer.guestLogin on
 * the base login domain. On success, the returned guest becomes the current account, is saved, and
 * the bind-account tips are shown. The running subscription is kept in subManager under
 * "guestLogin" and is removed when the request completes.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent

import com.torvinor.lib.third.rx.Subscription
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.DeviceUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.login.view.ChooseLoginLayout

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class ChooseLoginActivity constructor(sdkActivity: SdkActivity, intent: Intent)
    : BaseActivity(sdkActivity) {

    var mLayout: ChooseLoginLayout = ChooseLoginLayout(sdkActivity)
    /**
     * Maps a request name to its running subscription; put replaces any earlier entry under the
     * same key without unsubscribing it.
     */
    val subManager = ConcurrentHashMap<String, Subscription>()

    init {
        sdkActivity.setContentView(mLayout)
        mLayout.listener = object : ChooseLoginLayout.ActionListener {
            override fun onMiHoYoLogin() {
                LoginManager.getInstance().accountLogin(null)
            }

            override fun onGuest() {
                this@ChooseLoginActivity.guestLogin()
            }

        }
    }

    fun guestLogin() {
        val params: MutableMap<String, String> = HashMap()
        params["client"] = "Android"
        val deviceId: String = DeviceUtils.getDeviceID(getSdkActivity())
        params["device"] = deviceId
        // completeSign receives a copy made by toMutableMap, and its result is used as the request
        // body.
        val requestBody = HttpCompleteUtils.completeSign(params.toMutableMap())
        val server = HttpUtils.create(ApiServer::class.java,
                MDKOverSeaDomain.baseSdkLogin)
        val config = SdkConfig.getInstance()
        val subscription = HttpUtils.compose(
                server.guestLogin(config.getLang(), requestBody)
        )
                .subscribe(object : OverSeaProgressSubscriber<GuestLoginEntity>(getSdkActivity()) {
                    override fun call(data: GuestLoginEntity) {
                        val account = data.obtainGuest()
                        // The new guest is set as the current account before it is stored and
                        // before the tips are shown with true.
                        SdkConfig.getInstance().setCurrentAccount(account)
                        AccountDaoImpl().saveOrUpdate(account)
                        LoginManager.getInstance().showBindAccountTips(getSdkActivity(), true)
                    }

                    override fun getNoticeText(): String {
                        return OSTools.getString("guest_login_request")
                    }

                    // Only guest-full API errors are handled here: the dialog is dismissed,
                    // interruptOnError(true) is called, and the bind tips are shown with the
                    // server's describle text. Other errors get no handling in this override.
                    override fun handleOnError(e: Throwable) {
                        if (e is APIException) {
                            if (e.isGuestFull) {
                                dismissDialog()
                                interruptOnError(true)
                                guestFull(e.describle)
                            }
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // super.onCompleted runs first, and then the finished subscription is
                        // dropped from subManager.
                        unSub("guestLogin")
                    }
                })

        subManager.put("guestLogin", subscription)
    }

    /**
     * Shows the same bind tips as the success path, but with false and the server's notice text.
     */
    fun guestFull(notice: String) {
        LoginManager.getInstance().showBindAccountTips(mSdkActivity, false, notice)
    }

    /**
     * Unsubscribes the entry if it exists and then removes it; an unknown key does nothing.
     */
    fun unSub(key: String) {
        var subscription = subManager[key]
        if (subscription != null) {
            subscription.unsubscribe()
        }
        subManager.remove(key)
    }

}
