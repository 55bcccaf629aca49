/*
 * Implements IAccountModule by leaving every lifecycle hook empty and passing login and logout on
 * to a channel module. That module is created by reflection from a fixed class name while this
 * object is being constructed, so a failure surfaces as an exception from the constructor. logout
 * can put a two-button confirmation dialog in front of the channel's logout, while
 * logoutWithoutConfirm always skips it. The logoutDialog field tracks the open dialog so that a
 * second one is not stacked on top.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.constants.PlatformConst
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule

class AccountModule : IAccountModule {
    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onNewIntent(intent: Intent) {}

    override fun onStart() {}

    override fun onPause() {}

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onBackPressed() {}

    override fun onDestroy() {}

    override fun onRestart() {}

    override fun onAttachedToWindow() {}

    override fun onAppBackground() {}

    override fun onDetachedFromWindow() {}

    override fun attachBaseContext(context: Context) {}

    override fun onStop() {}

    override fun onResume() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    override fun onAppForward() {}

    override fun setEnv() {}

    override fun init() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun appOnCreate(application: Application) {}

    /**
     * Property initializers run in declaration order during construction, so the channel module
     * exists before any login or logout call.
     */
    private val channelModule = instateChannelModule()

    private fun instateChannelModule(): IChannelModule {
        val loader = javaClass.classLoader ?: throw RuntimeException("cannot find mdk module")

        val clazz = loader.loadClass("com.torvinor.forMDK.MDKModule")
                ?: throw RuntimeException("cannot find mdk module")
        // newInstance needs an accessible no-arg constructor. The cast throws ClassCastException
        // if the loaded class does not implement IChannelModule.
        return clazz.newInstance() as IChannelModule
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        channelModule?.login(callback)
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        channelModule?.logout(callback)
    }

    private var logoutDialog: EnsureTwoBtnDialog? = null
    override fun logout(callback: IAccountModule.ILogoutCallback) {
        val channelModule = channelModule ?: return
        // For these two logout types this module shows its own confirmation; every other type
        // calls the channel's logout straight away.
        if (channelModule.logoutType() == PlatformConst.LogoutInfo.LOGOUT_TYPE_NOT_DIALOG || channelModule.logoutType() == PlatformConst.LogoutInfo.LOGOUT_TYPE_NO_IMPLEMENT) {
            // While a dialog is showing, a repeated logout returns at once, and the second
            // callback is never invoked.
            if (logoutDialog?.isShowing == true) {
                return
            }

            val context = SDKConfig.getInstance().activity
            val msg = PlatformTools.getString("combo_platform_ensure_logout")
            val dialog = EnsureTwoBtnDialog(context, msg, canBackCancel = true)
            // Each of the three callbacks clears logoutDialog so the next logout can open a fresh
            // dialog.
            dialog.leftCallback = {
                dialog.dismiss()
                logoutDialog = null
                callback.onCancel()
            }
            dialog.rightCallback = {
                dialog.dismiss()
                logoutDialog = null
                channelModule.logout(callback)
            }
            // Unlike the button callbacks, this one does not call dismiss.
            dialog.cancelCallback = {
                logoutDialog = null
                callback.onCancel()
            }
            dialog.show()
            logoutDialog = dialog
        } else {
            channelModule.logout(callback)
        }
    }
}
