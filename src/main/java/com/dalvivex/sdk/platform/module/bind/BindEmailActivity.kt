/*
 * Builds the bind-email screen and sends its input to BindEmailPresenter: the send-code button and
 * finished email input go through checkMMTToggle to mPresenter.check, and the confirm button goes
 * through bindEmail. startMMT stores a JSON in geeJson and starts the GeeManager flow. As a
 * registered GeeSubscriber, the activity then gives that JSON back through getGeeKey and sends the
 * captcha request from onSuccess. The activity is added to GeeManager in init and removed in
 * onDestroy. Closing either reports the login result or hands off to LoginManager.afterLogin,
 * depending on the launch source.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.constants.Keys
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.bind.view.BindEmailLayout
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager
import org.json.JSONObject

class BindEmailActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<BindEmailPresenter>(sdkActivity, intent), GeeSubscriber {
    private var mLayout: BindEmailLayout
    /**
     * Makes the close button act only on its first tap; it is set after the close action has run.
     */
    private var isClosed: Boolean = false

    /**
     * startMMT writes this and getGeeKey asserts it is non-null, so getGeeKey throws if it runs
     * before startMMT has set a value. onSuccess reads request_id from it.
     */
    private var geeJson: JSONObject? = null

    object Source {
        const val BIND = 2
        const val DEVICE_REMIND = 1
    }

    init {
        // A missing extra counts as Source.BIND.
        val source = intent.getIntExtra("bind_email_source", Source.BIND)
        ComboLog.d("BindEmailActivity source $source")
        mLayout = if (source == Source.BIND) {
            // This is true only when the config holds DISABLE_EMAIL_BIND_SKIP as a Boolean true; a
            // missing key or a non-Boolean value gives false. The layout gets the negation, so
            // true becomes false, while DEVICE_REMIND always passes true.
            val isBind = if (BaseInfo.getInstance().config.containsKey(Keys.DISABLE_EMAIL_BIND_SKIP)
                && BaseInfo.getInstance().config.get(Keys.DISABLE_EMAIL_BIND_SKIP) is Boolean) {
                BaseInfo.getInstance().config.get(Keys.DISABLE_EMAIL_BIND_SKIP) as Boolean
            } else false
            BindEmailLayout(sdkActivity!!, isBind.not())
        } else {
            BindEmailLayout(sdkActivity!!, true)
        }
        sdkActivity.setContentView(mLayout)
        // This may be null; bindEmail then creates a ticket instead of binding directly.
        val ticket = intent.getStringExtra("ticket")

        mLayout.setMainStyleListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bindEmail(mLayout.emailInput?.text, mLayout.sendCaptchaInput?.text, ticket)
            }
        })

        mLayout.action = object : BindEmailLayout.Action {
            override fun sendCode() {
                checkMMTToggle(mLayout.emailInput?.text)
            }

            override fun inputFinish(notifyInfo: String) {
                checkMMTToggle(notifyInfo)
            }
        }

        // GeeManager is configured before the activity subscribes; onDestroy removes the
        // subscription.
        GeeManager.getInstance().configGee(mSdkActivity)

        GeeManager.getInstance().add(this)

        mLayout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isClosed) return
                if (source == Source.BIND) {
                    // The close time is stored per account uid.
                    val key = "oversea_bind_email_dialog_time_" + SdkConfig.getInstance().getCurrentAccount().uid
                    PreferenceTools.saveLong(mSdkActivity, key, System.currentTimeMillis())
                    loginSucceed()
                } else {
                    LoginManager.getInstance().afterLogin(mSdkActivity, false, false, false, SdkConfig.getInstance().getCurrentAccount())
                }
                isClosed = true
            }
        })
    }

    /**
     * Checks run in order and stop at the first failure: empty email, empty captcha, then length.
     * For example, "12345" fails the exact-length-6 check. An empty ticket calls createTicket;
     * otherwise the presenter binds with the given ticket.
     */
    fun bindEmail(email: String?, captcha: String?, ticket: String?) {
        if (TextUtils.isEmpty(email))
            ToastUtils.show(mSdkActivity.applicationContext, OSTools.getString("email_empty"))
        else if (TextUtils.isEmpty(captcha))
            ToastUtils.show(mSdkActivity.applicationContext, OSTools.getString("captcha_mail_empty"))
        else if(captcha!!.length != 6)
            ToastUtils.show(mSdkActivity.applicationContext, OSTools.getString("invaild_mail_captcha"))
        else {
            if (TextUtils.isEmpty(ticket)) {
                mPresenter.createTicket(email!!, captcha)
            } else
                mPresenter.bindEmail(true, ticket!!, email!!, captcha)
        }
    }

    /**
     * An empty address shows the email_empty toast and sends no request.
     */
    private fun checkMMTToggle(notifyInfo: String?) {
        if (TextUtils.isEmpty(notifyInfo))
            ToastUtils.show(mSdkActivity.applicationContext, OSTools.getString("email_empty"))
        else
            mPresenter.check(notifyInfo!!)
    }

    override fun getPresenter() = BindEmailPresenter(this)

    /**
     * The JSON is stored before startFlow, so getGeeKey can return it during the flow.
     */
    fun startMMT(gee: JSONObject? = null) {
        geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * Empty results are ignored, and JSONObject throws on malformed text. The request uses the
     * email input at callback time, with request_id taken from the stored geeJson.
     */
    override fun onSuccess(json: String?) {
        if (TextUtils.isEmpty(json)) return
        val jsonObject = JSONObject(json!!)
        GeeManager.getInstance().showSuccessDialog()
        mPresenter.sendCaptcha(mLayout.emailInput?.text, geeJson?.getString("request_id"), jsonObject.getString("geetest_challenge"), jsonObject.getString("geetest_seccode"), jsonObject.getString("geetest_validate"))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    /**
     * Starts the layout's timing after the captcha request succeeds.
     */
    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }

    /**
     * Closes the host activity first, then reports the current account's uid, token and country to
     * LoginManager.
     */
    fun loginSucceed() {
        mSdkActivity.finish()
        LoginManager.getInstance().loginResult(SdkConfig.getInstance().getCurrentAccount().uid,
                SdkConfig.getInstance().getCurrentAccount().token,
                false,
                SdkConfig.getInstance().getCurrentAccount().country)
        LoginSuccessTipsManager.getInstance().showOld()
    }

    override fun getBackModel(): String? {
        return "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
    }
}
