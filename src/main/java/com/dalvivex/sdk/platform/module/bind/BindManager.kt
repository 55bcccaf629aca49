/*
 * Process-wide singleton that opens the binding screens and relays their outcome. Every screen is
 * started as SdkActivity with a "model" extra naming the screen class, using the activity held by
 * SdkConfig. The caller's BindCallback is stored by guestBindAccount and later reported through
 * callbackSuccess or callbackFailed. needBindEmail decides from server config and a per-user
 * timestamp in preferences whether a named account should be reminded to add an email, and
 * bindEmail opens that flow.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.constants.Keys
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.init.InitManager
import java.util.concurrent.TimeUnit

class BindManager private constructor() {
    /**
     * Replaced on every guestBindAccount call that gets past the activity check, even by null;
     * while null, both callback methods do nothing.
     */
    private var callback: BindCallback? = null

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance touches this
     * object.
     */
    private object BindManagerHolder {
        val holder = BindManager()
    }

    var notice: String? = OSTools.getString("guest_bind_account_notice")

    /**
     * The one-argument overload resets notice to the default text, so the custom notice must be
     * assigned after it; swapping the two lines would lose it.
     */
    fun guestBindAccount(callback: BindCallback?, notice: String?) {
        guestBindAccount(callback)
        this.notice = notice
    }

    fun guestBindAccount(callback: BindCallback?) {
        // With no activity the caller fails at once, and the callback is not stored.
        if (OSTools.isActivityEmpty()) {
            if (callback != null) {
                callback.onFailed("please init first")
            }
            return
        }
        notice = OSTools.getString("guest_bind_account_notice")
        this.callback = callback
        // The callback has already been stored here, yet an uninitialized SDK only logs and never
        // reports success or failure.
        if (!InitManager.getInstance().isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            return
        }
        // Only type 3 accounts open the bind selection screen; any other account gets a failure
        // toast and result.
        if (SdkConfig.getInstance().currentAccount != null && SdkConfig.getInstance().currentAccount!!.type == Account.TYPE_GUEST) {
            val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
            intent.putExtra("model", BindSelectActivity::class.java.name)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            SdkConfig.getInstance().activity.startActivity(intent)
        } else {
            ToastUtils.show(SdkConfig.getInstance().activity!!.applicationContext, OSTools.getString("guest_bind_failed"))
            callbackFailed()
        }
    }

    fun bindSuccessTips(username: String, guestId: String?, aid: String?, token: String?) {
        val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", com.dalvivex.sdk.platform.module.bind.BindSuccessTipsActivity::class.java.name)
        intent.putExtra("username", username)
        intent.putExtra("guest_id", guestId)
        intent.putExtra("aid", aid)
        intent.putExtra("token", token)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        SdkConfig.getInstance().activity.startActivity(intent)
    }

    fun callbackSuccess(guestId: String?, aid: String?, token: String?) {
        if (callback != null) {
            callback!!.onSuccess(guestId, aid, token)
        }
    }

    fun callbackFailed() {
        if (callback != null) {
            callback!!.onFailed("bind failed")
        }
    }

    /**
     * Reminds only accounts of TYPE_ACCOUNT with a name, no email and EMAIL_BIND_REMIND set to
     * Boolean true. Example: interval 7 with the last reminder 3 days ago gives 3.0 < 7.0, so
     * false; after 8 days it gives true. With no interval key the result is false, and a
     * non-numeric interval gives true.
     */
    fun needBindEmail(): Boolean {
        if (SdkConfig.getInstance().currentAccount != null && SdkConfig.getInstance().currentAccount!!.type == Account.TYPE_ACCOUNT && !TextUtils.isEmpty(SdkConfig.getInstance().currentAccount!!.name)
            && TextUtils.isEmpty(SdkConfig.getInstance().currentAccount!!.email) && BaseInfo.instance.config.containsKey(Keys.EMAIL_BIND_REMIND) && BaseInfo.instance.config.get(Keys.EMAIL_BIND_REMIND) is Boolean
            && BaseInfo.instance.config.get(Keys.EMAIL_BIND_REMIND) as Boolean ) {
            // A missing or non-Boolean DISABLE_EMAIL_BIND_SKIP counts as false; when true, the
            // reminder shows every time, whatever the interval.
            val disableSkip = if (BaseInfo.instance.config.containsKey(Keys.DISABLE_EMAIL_BIND_SKIP)) (BaseInfo.instance.config.get(Keys.DISABLE_EMAIL_BIND_SKIP) as? Boolean ?: false) else false
            if (disableSkip) {
                return true
            }
            // The key is per user id; this method only reads the timestamp and never writes it.
            val key = "oversea_bind_email_dialog_time_" + SdkConfig.getInstance().currentAccount!!.getUid()
            if (BaseInfo.instance.config.containsKey(Keys.EMAIL_BIND_REMIND_INTERVAL)) {
                var configRemindInterval: Any? = BaseInfo.instance.config.get(Keys.EMAIL_BIND_REMIND_INTERVAL)
                // int -> double
                if (configRemindInterval is Int) {
                    // Ints are widened so that both numeric forms reach the Double branch.
                    configRemindInterval = configRemindInterval.toDouble()
                }
                if (configRemindInterval is Double) {
                    // unit: day
                    configRemindInterval = Math.floor(configRemindInterval)
                } else {
                    return true
                }
                val lastRemindTime = PreferenceTools.getLong(SDKConfig.getInstance().activity, key)
                // time since the last reminder, in milliseconds
                val period = System.currentTimeMillis() - lastRemindTime
                // Elapsed milliseconds are turned into fractional days; 36 hours gives 1.5, which
                // meets an interval of 1.
                if (period.toDouble() / TimeUnit.DAYS.toMillis(1) >= configRemindInterval as Double) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Requires a logged-in account. Without a mobile number it opens the email screen directly;
     * otherwise phone verification comes first. The source extra is fixed at 2.
     */
    fun bindEmail() {
        val url: String
        val user = SdkConfig.getInstance().currentAccount
        url = if (user!!.getMobile() == null || TextUtils.isEmpty(user.getMobile())) {
            BindEmailActivity::class.java.name
        } else {
            VerifyPhoneActivity::class.java.name
        }
        val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", url)
        intent.putExtra("bind_email_source", 2)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        SdkConfig.getInstance().activity.startActivity(intent)
    }

    companion object {
        fun getInstance(): BindManager = BindManagerHolder.holder
    }
}
