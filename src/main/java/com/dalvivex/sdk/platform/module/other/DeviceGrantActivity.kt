/*
 * Drives the device-grant screen, choosing email or mobile verification from the
 * "device_grant_way" extra. The init block builds DeviceGrantView only when that extra is
 * non-empty and SdkConfig holds a tempAccount; otherwise it finishes and reports a login failure.
 * The view's actions send a code through presenter.check, submit a typed code through
 * presenter.grant, or restart this screen with the other way. For the captcha, startMMT stores a
 * JSON and starts GeeManager's flow, getGeeKey returns that JSON, and onSuccess forwards the
 * results to presenter.preGrant. getBackModel picks the screen that back navigation returns to.
 */
package com.dalvivex.sdk.platform.module.other

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils

import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.view.DeviceGrantView
import com.dalvivex.sdk.platform.module.web.WebManager

import org.json.JSONObject

class DeviceGrantActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<DeviceGrantPresenter>(
        sdkActivity,
        intent
    ), GeeSubscriber {
    /**
     * Stays null when init took the failure branch, so the later mLayout calls become no-ops.
     */
    private var mLayout: DeviceGrantView? = null
    /**
     * Only "Way_Email" and "Way_BindMobile" are recognized by switch and getBackModel. Any other
     * non-empty value is kept, but switching from it gives an empty target.
     */
    private var grantWay: String = ""
    /**
     * Set only by startMMT, which also accepts null. getGeeKey throws NullPointerException
     * whenever this field is null.
     */
    private var geeJson: JSONObject? = null

    init {
        val extraGrantWay = intent.getStringExtra("device_grant_way")
        val extraCanSwitch =
            intent.getBooleanExtra("device_grant_switchable", false)
        val account = SdkConfig.getInstance().tempAccount
        // The account captured here is the one every view action uses later. onSuccess reads
        // tempAccount again instead of reusing it.
        if (!TextUtils.isEmpty(extraGrantWay) && account != null) {
            grantWay = extraGrantWay!!
            mLayout = DeviceGrantView(sdkActivity, grantWay, extraCanSwitch)
            sdkActivity.setContentView(mLayout)


            // The main button submits the current input text, which is the same path as
            // inputFinish.
            mLayout?.setMainStyleListener { mPresenter.grant(mLayout?.sendCaptchaInput?.text, account, grantWay) }
            mLayout?.action = object : DeviceGrantView.Action {
                override fun inputFinish(text: String?) {
                    mPresenter.grant(text, account, grantWay)
                }

                override fun sendCode() {
                    val email = account.email
                    val mobile = account.mobile
                    mPresenter.check(email, mobile, grantWay)
                }

                // Toggles between email and mobile. The new screen is switchable only when the
                // account has both an email and a mobile. For example, grantWay "Way_Email" with
                // both fields set restarts with "Way_BindMobile" and switchable true.
                override fun switch() {
                    var targetName = ""
                    if (TextUtils.equals(grantWay, "Way_Email")) {
                        targetName = "Way_BindMobile"
                    } else if (TextUtils.equals(grantWay, "Way_BindMobile")) {
                        targetName = "Way_Email"
                    }
                    val canSwitch = !TextUtils.isEmpty(account.email) && !TextUtils.isEmpty(account.mobile)
                    this@DeviceGrantActivity.switchWay(targetName, canSwitch)
                }
            }


            // GeeManager is configured with the host activity before this subscriber is added.
            // onDestroy passes this object back to GeeManager.
            GeeManager.getInstance().configGee(mSdkActivity)
            GeeManager.getInstance().add(this)
            // The close button opens the grant help page through WebManager, passing this screen's
            // class name and intent.
            mLayout?.setCloseOnClickListener { v -> WebManager.getInstance().load(MDKOverSeaDomain.grantHelpUrl, "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity", intent, "") }
        } else {
            // The host is finished before the failure with code -12 is reported.
            mSdkActivity.finish()
            LoginManager.getInstance()
                .loginFailed(-12, "grantWay($extraGrantWay) or account is null")
        }
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * An empty result is ignored. Otherwise the result must be JSON containing the three geetest_*
     * keys, because getString throws JSONException when a key is missing. request_id is read from
     * geeJson and is passed as null when geeJson is null.
     */
    override fun onSuccess(result: String?) {
        if (TextUtils.isEmpty(result)) {
            return
        }

        val json = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        val account = SdkConfig.getInstance().tempAccount
        if (account != null) {
            mPresenter.preGrant(
                account,
                grantWay,
                geeJson?.getString("request_id"),
                json.getString("geetest_challenge"),
                json.getString("geetest_seccode"),
                json.getString("geetest_validate")
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    public override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getPresenter(): DeviceGrantPresenter {
        return DeviceGrantPresenter(this)
    }

    /**
     * With grantWay "Way_BindMobile" and a temp account that has an email, back returns to this
     * screen with "Way_Email" and switchable true; backIntent is built once and reused. Otherwise,
     * any saved account or guest leads to SelectUiActivity, and none leads to
     * AccountLoginActivity.
     */
    override fun getBackModel(): String {
        val tempAccount = SdkConfig.getInstance().tempAccount
        if (TextUtils.equals(
                grantWay,
                "Way_BindMobile"
            ) && tempAccount != null && !TextUtils.isEmpty(tempAccount.email)
        ) {
            if (backIntent == null) {
                val intent = Intent()
                intent.putExtra("device_grant_way", "Way_Email")
                intent.putExtra("device_grant_switchable", true)
                backIntent = intent
            }
            return "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity"
        }
        val accountDao = AccountDaoImpl()
        if (accountDao.countByTypes(Account.TYPE_ACCOUNT, Account.TYPE_GUEST) > 0) {
            return "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
        } else {
            return "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
        }
    }

    /**
     * Relaunches SdkActivity with the "model" extra naming this class. CLEAR_TOP | NEW_TASK is
     * set, and SdkConfig's activity is used as both the Intent context and the starter.
     */
    private fun switchWay(way: String?, switchable: Boolean) {
        val context = SdkConfig.getInstance().activity
        val intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity")
        intent.putExtra("device_grant_way", way)
        intent.putExtra("device_grant_switchable", switchable)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().getActivity().startActivity(intent)
    }

    /**
     * The JSON must be stored before startFlow, because getGeeKey and onSuccess read it.
     */
    fun startMMT(gee: JSONObject? = null) {
        this.geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    /**
     * Starts the view's timing. This does nothing when init took the failure branch.
     */
    fun getCaptchaSuccess() {
        mLayout?.startTiming()
    }
}
