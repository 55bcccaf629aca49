/*
 * Decides whether the signed-in account gets a new-device reminder. If it does, it asks the server
 * for newer devices and then either opens the reminder screen or continues the normal post-login
 * flow. needDeviceRemind is a pure check on the current account, and deviceRemind makes the
 * request. The success callback stores the response in entity before gotoDeviceRemind reads it to
 * build the intent. A failed request or an empty device list ends in afterLogin.
 */
package com.dalvivex.sdk.platform.module.other

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.ListDevicesEntity
import com.dalvivex.sdk.platform.module.login.LoginManager

class DeviceSafeManager {
    
    /**
     * Holds the last listNewerDevices response. It is written only in the success callback and
     * read by gotoDeviceRemind, so it must be set before that call.
     */
    private var entity: ListDevicesEntity? = null
    
    fun needDeviceRemind(): Boolean {
        // 仅有用户名且未绑定邮箱和手机号的账号需要设备提醒
        return SdkConfig.getInstance().currentAccount != null
                && !TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.name)
                && TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.email)
                && TextUtils.isEmpty(SdkConfig.getInstance().currentAccount.mobile)
    }
    
    fun deviceRemind(activity: Activity) {
        // Either value is null when no account is signed in, and the map is sent as it is.
        val params: MutableMap<String, String?> = mutableMapOf(
            "game_token" to SdkConfig.getInstance().currentAccount?.token,
            "account_id" to SdkConfig.getInstance().currentAccount?.uid
        )
        
        val headers: MutableMap<String, String>  = mutableMapOf(
            "Content-Type" to "application/json",
            "mdkOs" to "true"
        )
        
        OkhttpHelper.post(OkhttpHelper.resetSpecialOkHttpClientTimeout(3), MDKOverSeaDomain.baseSdkGame + "account/device/api/listNewerDevices",
            params, headers, object : SimpleCallback<ListDevicesEntity>() {
                override fun onUiSuccess(t: ListDevicesEntity) {
                    entity = t
                    // A null or empty device list falls back to afterLogin, the same as a failed
                    // request, so login still completes.
                    if (t.devices != null && t.devices!!.size > 0) {
                        gotoDeviceRemind()
                    } else {
                        LoginManager.getInstance().afterLogin(activity, false, false, false, SdkConfig.getInstance().currentAccount)
                    }
                }
    
                override fun onUiFailure(code: Int, msg: String?) {
                    ComboLog.d("listNewerDevices api error")
                    LoginManager.getInstance().afterLogin(activity, false, false, false, SdkConfig.getInstance().currentAccount)
                }
            }, false)
    }
    
    private fun gotoDeviceRemind() {
        // Built from the SDK's stored activity, not the one passed to deviceRemind; the target
        // class name travels under the "model" key.
        val intent = Intent(SdkConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.other.DeviceRemindActivity")
        intent.putExtra("device_remind_data", entity)
        // CLEAR_TOP brings an existing SdkActivity forward and finishes the activities above it
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        SdkConfig.getInstance().activity.startActivity(intent)
    }
    
    /**
     * The holder object is initialized on first access to instance, giving one lazily created
     * shared manager.
     */
    private object DeviceSafeManagerHolder {
        val holder = DeviceSafeManager()
    }
    
    companion object {
        var instance = DeviceSafeManagerHolder.holder
    }
}
