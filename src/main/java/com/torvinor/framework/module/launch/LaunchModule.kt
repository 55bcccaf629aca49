/*
 * Bridges string-named framework calls to launch-time features: invoke runs fire-and-forget
 * actions, invokeReturn answers queries with a string, and moduleCall receives results from other
 * modules and relays them to the framework callback. Most work goes to LaunchHander.instance,
 * which also receives permission results through onRequestPermissionsResult. Unknown function
 * names are ignored, or answered with an empty string. The lifecycle overrides are empty, so the
 * module keeps no state of its own.
 */
package com.torvinor.framework.module.launch

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment

import androidx.core.app.NotificationManagerCompat

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.ComboConst
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog

import org.json.JSONException
import org.json.JSONObject

object LaunchModule : BaseModule() {

    override fun init() {
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")

        // Each name maps to one LaunchHander method and gets params unchanged; a name not listed
        // is only logged above and does nothing.
        when (funcName) {
            "launch_open_url" -> LaunchHander.instance.openUrl(params)
            "launch_show_notification" -> LaunchHander.instance.showNotification(params)
            "launch_show_user_agreement" -> LaunchHander.instance.showUserAgreement(params)
            "launch_show_user_agreement_with_parameters" -> LaunchHander.instance.showUserAgreementWithParam(params)
            "launch_request_permission" -> LaunchHander.instance.requestPermission(params)
            "launch_open_notification_setting" -> LaunchHander.instance.openNotificationSetting()
            "launch_del_notification" -> LaunchHander.instance.delNotification(params)
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invoke return funcName $funcName , params $params")

        // Every branch returns a string, so a boolean comes back as "true" or "false" and free
        // space as a decimal byte count; any other name yields an empty string.
        return when (funcName) {
            "launch_is_permission_open" -> LaunchHander.instance.isPermissionOpen(params).toString()
            "launch_get_disk_free_space" -> Environment.getExternalStorageDirectory().freeSpace.toString()

            // 是否通知已打开
            "launch_is_notification_open" -> NotificationManagerCompat.from(SDKConfig.instance.activity).areNotificationsEnabled().toString()

            else -> ""
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("moduleCall fromModuleName : $fromModuleName funcName $funcName params $params")
        // Another module's agreement result arrives with JSON params holding an int "ret" and is
        // relayed under the launch_ name the caller used, so a launch_show_user_agreement request
        // is answered by a launch_show_user_agreement callback.
        when (funcName) {
            // 协议
            "show_user_agreement" -> {
                try {
                    val jsonObject = JSONObject(params)
                    val ret = jsonObject.getInt("ret")
                    // SHOW means the agreement screen was started, not answered, and is not passed on
                    if (ret != ComboConst.ModuleCallCode.UserAgreement.SHOW) {
                        FrameworkHandler.instance.callback("launch_show_user_agreement", params)
                    }
                } catch (e: JSONException) {
                    // Params that are not JSON, or that lack an integer "ret", end here: the
                    // result is only logged and no callback is sent.
                    ComboLog.i("SHOW_USER_AGREEMENT json error", e)
                }
            }

            "show_user_agreement_with_parameters" -> {
                try {
                    val jsonObject = JSONObject(params)
                    val ret = jsonObject.getInt("ret")
                    // As above, a ret of SHOW is not passed on.
                    if (ret != ComboConst.ModuleCallCode.UserAgreement.SHOW) {
                        FrameworkHandler.instance.callback("launch_show_user_agreement_with_parameters", params)
                    }
                } catch (e: JSONException) {
                    // Same handling as above, and the log text also reads SHOW_USER_AGREEMENT.
                    ComboLog.i("SHOW_USER_AGREEMENT json error", e)
                }
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        // No cross-module queries are answered here; every caller gets an empty string.
        return ""
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // The result is passed on whatever the requestCode, so LaunchHander must match it to its
        // own launch_request_permission calls.
        LaunchHander.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * This and the following lifecycle hooks do nothing.
     */
    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun appOnCreate(app: Application) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onRestart() {
    }

    override fun onStart() {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun setDevParams(params: String) {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onBackPressed() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }
}
