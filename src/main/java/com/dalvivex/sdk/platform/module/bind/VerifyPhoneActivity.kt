/*
 * Drives the phone-verification screen shown before an account binds an email. A send request
 * starts with the presenter's risk check. When that check asks for a Geetest challenge, startMMT
 * keeps the challenge JSON and starts the GeeManager flow. The flow reports back through
 * onSuccess, and the presenter then creates a ticket and sends the code. A submitted code is
 * verified by the presenter, which then calls bindEmail with the ticket. Closing the screen
 * instead records the dismissal time and completes the login. The activity registers with
 * GeeManager when created and is removed again in onDestroy.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View

import com.torvinor.support.base.BaseInfo
import com.torvinor.support.constants.Keys
import com.landaRen.support.utils.PreferenceTools
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.bind.view.BindEmailLayout
import com.dalvivex.sdk.platform.module.bind.view.VerifyPhoneLayout
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager

import org.json.JSONObject

class VerifyPhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<VerifyPhonePresenter>(sdkActivity), GeeSubscriber {
    private var mLayout: VerifyPhoneLayout

    init {
        // When DISABLE_EMAIL_BIND_SKIP is present as a Boolean, the layout gets its negation, so
        // true in config gives false. A missing key or a non-Boolean value falls back to true.
        mLayout = if (BaseInfo.getInstance().config.containsKey(Keys.DISABLE_EMAIL_BIND_SKIP) && BaseInfo.getInstance().config[Keys.DISABLE_EMAIL_BIND_SKIP] is Boolean) {
            val flag = BaseInfo.getInstance().config[Keys.DISABLE_EMAIL_BIND_SKIP] as Boolean?
            VerifyPhoneLayout(mSdkActivity, !flag!!)
        } else {
            VerifyPhoneLayout(mSdkActivity, true)
        }
        mSdkActivity.setContentView(mLayout)
        // The main button submits whatever is in the code input; the presenter rejects an empty or
        // non-six-character value before any request is made.
        mLayout.setMainStyleListener(View.OnClickListener { mPresenter.verifyMobileCaptcha(mLayout.sendCaptchaInput?.text) })
        mLayout.action = object : VerifyPhoneLayout.Action, BindEmailLayout.Action {
            override fun inputFinish(captcha: String) {
                mPresenter.verifyMobileCaptcha(captcha)
            }

            override fun sendCode() {
                // Asking for a code goes through the risk check first; the code is only sent once
                // a ticket has been created.
                checkMMTToggle()
            }
        }
        // GeeManager is configured with the host activity and this instance is added as its
        // subscriber, so a challenge started later by startMMT delivers its result to onSuccess.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
        mLayout.setCloseOnClickListener(View.OnClickListener {
            // Remember when this account dismissed the bind-email prompt
            val account = SdkConfig.getInstance().currentAccount
            // The key includes the uid, so each account keeps its own dismissal time in epoch
            // milliseconds.
            val key = "oversea_bind_email_dialog_time_" + account.uid
            PreferenceTools.saveLong(mSdkActivity, key, System.currentTimeMillis())
            loginSucceed()
        })
    }

    private fun checkMMTToggle() {
        mPresenter.check()
    }

    override fun getPresenter(): VerifyPhonePresenter {
        return VerifyPhonePresenter(this)
    }

    override fun getBackModel(): String {
        return "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
    }

    /**
     * Set by startMMT and read by getGeeKey and by onSuccess for the request_id; getGeeKey asserts
     * it is non-null.
     */
    private var geeJson: JSONObject? = null
    override fun getGeeKey(): JSONObject =
        geeJson!!

    private fun loginSucceed() {
        // The host activity is finished before the login result is reported with the current
        // account's uid, token and country.
        mSdkActivity.finish()
        val loginManager = LoginManager.getInstance()
        val account = SdkConfig.getInstance().currentAccount
        val uid = account.uid
        val token = SdkConfig.getInstance().currentAccount.token
        val country = SdkConfig.getInstance().currentAccount.country
        loginManager.loginResult(uid, token, false, country)
        val tipsManager = LoginSuccessTipsManager.getInstance()
        tipsManager.showOld()
    }

    fun bindEmail(ticket: String?) {
        val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.bind.BindEmailActivity")
        intent.putExtra("bind_email_source", 2)
        intent.putExtra("ticket", ticket)
        // With CLEAR_TOP, if an SdkActivity is already in the task, the activities above it are
        // closed before this intent is delivered.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        SdkConfig.getInstance().activity.startActivity(intent)
    }

    fun getCaptchaSuccess() {
        // Called by the presenter once the code has been sent; it starts the layout's timing.
        mLayout.startTiming()
    }

    fun startMMT(gee: JSONObject? = null) {
        geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    override fun onSuccess(res: String?) {
        // An empty challenge result stops here, so no ticket is created and no code is sent.
        if (TextUtils.isEmpty(res)) {
            return
        }
        val json = JSONObject(res!!)
        GeeManager.getInstance().showSuccessDialog()
        // The request_id comes from the JSON stored by startMMT and is null if none was stored.
        // The three geetest_ fields from the result are passed on unchanged for the send-code
        // header.
        mPresenter.createTicket(geeJson?.getString("request_id"), json.getString("geetest_challenge"),
                json.getString("geetest_seccode"), json.getString("geetest_validate"))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }
}
