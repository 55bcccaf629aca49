/*
 * Screen that takes a username and password and binds them to the current account. Input from
 * BindAccountLayout goes to BindAccountPresenter.check. If the server asks for extra verification,
 * the presenter calls startMMT, which stores the server's JSON and starts GeeManager's flow.
 * GeeManager reports back through onSuccess, which passes the stored request_id and the three
 * result fields to the presenter's onBind. The instance registers with GeeManager in init and
 * deregisters in onDestroy.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View

import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.bind.view.BindAccountLayout
import com.dalvivex.sdk.platform.module.web.WebManager

import org.json.JSONObject

class BindAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindAccountPresenter>(sdkActivity), BindAccountLayout.OnClickListener, GeeSubscriber {
    private val layout: BindAccountLayout
    private var username = ""
    private var password = ""
    /**
     * Set only by startMMT, and read by getGeeKey and for request_id in onSuccess.
     */
    private var geeJson: JSONObject? = null



    fun startMMT(gee: JSONObject? = null) {
        geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    /**
     * Kept so that onSuccess can resend the same credentials once verification completes.
     */
    override fun onBind(username: String, password: String) {
        this.username = username
        this.password = password
        mPresenter.check(username, password)
    }

    override fun onForgetPwd() {
        WebManager.getInstance().load(
            MDKOverSeaDomain.forgetUrl,
            BindAccountActivity::class.java.name,
            null,
            OSTools.getString("forget_pwd")
        )
    }

    override fun getPresenter(): BindAccountPresenter? {
        return BindAccountPresenter(this)
    }

    override fun getBackModel(): String {
        return BindSelectActivity::class.java.name
    }

    override fun getGeeKey(): JSONObject{
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        // A null or empty result ends here, and the presenter is not called.
        if (TextUtils.isEmpty(result)) {
            return
        }
        val resultJson = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        mPresenter.onBind(username, password, geeJson?.getString("request_id"), resultJson.getString("geetest_challenge"), resultJson.getString("geetest_seccode"), resultJson.getString("geetest_validate"))
    }

    init {
        layout = BindAccountLayout(sdkActivity)
        sdkActivity.setContentView(layout)
        layout.setBindListener(this)
        // Closing reports failure to BindManager before it finishes the host activity.
        layout.setCloseOnClickListener(
            View.OnClickListener {
                BindManager.getInstance().callbackFailed()
                mSdkActivity.finish()
            })
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        GeeManager.getInstance().onConfigurationChanged()
    }
}
