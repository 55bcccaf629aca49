/*
 * Shows the first bind screen, where the user either opens web registration or binds an existing
 * account, and runs the captcha step when the presenter asks for it. The init block sets the
 * layout and subscribes to GeeManager. If the intent carries both username and password, it passes
 * them to the presenter's check. When check needs a captcha, startMMT stores the captcha JSON and
 * starts the flow. onSuccess then sends the stored credentials, the stored request_id and the
 * three geetest fields to the presenter's onBind. Closing the screen reports failure to
 * BindManager and finishes the host.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.bind.view.BindSelectLayout
import com.dalvivex.sdk.platform.module.web.WebManager
import org.json.JSONObject

/**
 *
 * 绑定账号第一个页面，选择注册或输入账号进行绑定，输入账号需要判定极验
 */
internal class BindSelectActivity(sdkActivity: SdkActivity, intent: Intent) :
        BaseMvpActivity<BindSelectPresenter>(sdkActivity, intent), BindSelectLayout.OnClickListener,
        GeeSubscriber {
    private val layout = BindSelectLayout(this.sdkActivity)
    /**
     * Kept so onSuccess can resend the same credentials after the captcha; stays empty when the
     * intent lacks the extras.
     */
    private var username: String? = ""
    private var password: String? = ""
    /**
     * Null until startMMT runs; it supplies both getGeeKey's value and the request_id sent to
     * onBind.
     */
    private var geeJson: JSONObject? = null

    override fun getPresenter(): BindSelectPresenter {
        return BindSelectPresenter(this)
    }

    init {
        sdkActivity.setContentView(layout)
        layout.setOnBindClickListener(this)
        layout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.getInstance().callbackFailed()
                mSdkActivity.finish()
            }
        })

        GeeManager.getInstance().configGee(mSdkActivity)
        // onDestroy passes this same instance back to GeeManager.
        GeeManager.getInstance().add(this)

        // 是否携带账号密码，输入已有账号后进入的绑定
        if (intent.hasExtra("username") && intent.hasExtra("password")) {
            username = intent.getStringExtra("username")
            password = intent.getStringExtra("password")
            // The presenter shows a toast and stops if either value is empty, so nothing is sent
            // in that case.
            mPresenter.check(username, password)
        }
    }

    fun startMMT(gee: JSONObject? = null) {
        geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    /**
     * Opens the registration page with register_source set to "bind", and names this screen's
     * class as the page's origin.
     */
    override fun onRegister() {
        val intent = Intent().apply {
            putExtra("register_source", "bind")
        }
        WebManager.getInstance().load(MDKOverSeaDomain.registerUrl,
                "com.dalvivex.sdk.platform.module.bind.BindSelectActivity",
                intent, OSTools.getString("register_now"))

    }

    override fun onBind() {
        // Starts BindAccountActivity inside an SdkActivity host through the "model" extra, using
        // the SDK's configured activity as the context.
        val intent = Intent(SdkConfig.getInstance().activity as Context, SdkActivity::class.java).apply {
            putExtra("model", "com.dalvivex.sdk.platform.module.bind.BindAccountActivity")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        SdkConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * Throws NullPointerException if startMMT has not run or was given null.
     */
    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * An empty result returns with no bind. A non-empty result must be JSON holding
     * geetest_challenge, geetest_seccode and geetest_validate, or getString throws JSONException.
     */
    override fun onSuccess(result: String?) {
        if (TextUtils.isEmpty(result)) {
            return
        }
        val json = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        mPresenter.onBind(username, password, geeJson?.getString("request_id"),
                json.getString("geetest_challenge"),
                json.getString("geetest_seccode"),
                json.getString("geetest_validate"))
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    /**
     * Only notifies GeeManager; super is not called here.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }
}
