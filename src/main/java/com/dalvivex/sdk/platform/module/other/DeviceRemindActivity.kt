/*
 * Shows a notice about newer devices built from the ListDevicesEntity in the intent extra
 * "device_remind_data", and finishes login when the user leaves it. Without that entity, it
 * finishes the SdkActivity and reports loginFailed with code -13. "Not remind" acknowledges the
 * devices through the presenter and then completes login. The close button only completes login,
 * and bind email opens another SdkActivity. isClosed makes afterLogin run at most once per screen.
 */
package com.dalvivex.sdk.platform.module.other

import android.content.Intent
import android.view.View
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ListDevicesEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.view.DeviceRemindLayout

class DeviceRemindActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<DeviceRemindPresenter?>(sdkActivity, intent) {
    // 是否已经关闭
    private var isClosed = false
    override fun getPresenter(): DeviceRemindPresenter? {
        return DeviceRemindPresenter(this)
    }

    override fun getBackModel(): String? {
        return "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
    }

    // 如果用户选择关闭，则回调
    fun loginSucceed() {
        // The flag is set after afterLogin returns. Later taps on close or "not remind" then do
        // nothing, so login is not completed twice.
        if (!isClosed) {
            LoginManager.getInstance().afterLogin(
                mSdkActivity,
                false,
                false,
                false,
                SdkConfig.getInstance().currentAccount
            )
            isClosed = true
        }
    }

    fun gotoBindEmail() {
        // Starts from the SdkConfig activity, not this screen. The "model" extra names the class
        // to show, and bind_email_source is 1. CLEAR_TOP plus NEW_TASK is needed because the
        // intent may be started from outside an existing task.
        val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.bind.BindEmailActivity")
        intent.putExtra("bind_email_source", 1)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        SdkConfig.getInstance().activity.startActivity(intent)
    }

    init {
        val entity: ListDevicesEntity? =
            intent.getParcelableExtra("device_remind_data")
        if (entity == null) {
            mSdkActivity.finish()
            LoginManager.getInstance().loginFailed(-13, "entity is null")
        } else {
            val layout = DeviceRemindLayout(sdkActivity, entity)
            sdkActivity.setContentView(layout)
            layout.action = object : DeviceRemindLayout.Action {
                override fun notRemind() {
                    // The acknowledgement is sent without waiting for its result, and login
                    // proceeds right away.
                    mPresenter!!.ackNewerDevices(entity)
                    loginSucceed()
                }

                override fun bindEmail() {
                    gotoBindEmail()
                }
            }
            layout.setCloseOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    loginSucceed()
                }
            })
        }
    }
}
