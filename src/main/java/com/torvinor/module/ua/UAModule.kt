/*
 * Implements IUAModule by forwarding show requests to UserAgreementHandler and building agreement
 * URLs from the handler's current settings. show and showWithParams first add the callback to
 * CallbackManager, then ask the handler to display the agreement, passing empty module and
 * function names. The lifecycle and window hooks do nothing. The two URL getters differ only in
 * the agreement type passed to UADomain: 1 for the user agreement and 2 for the privacy agreement.
 */
package com.torvinor.module.ua

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.support.base.H
import com.landaren.combo.interf.IUAModule

class UAModule : IUAModule {
    override fun init() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {

    }

    override fun onNewIntent(intent: Intent) {

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onRestart() {

    }

    override fun onDestroy() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onAppForward() {

    }

    override fun onAppBackground() {

    }

    override fun onAttachedToWindow() {

    }

    override fun attachBaseContext(context: Context) {

    }

    override fun onBackPressed() {

    }

    override fun onDetachedFromWindow() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
    }

    override fun setEnv() {

    }

    override fun appOnCreate(application: Application) {
    }

    override fun show(callback: IUAModule.IUACallback?) {
        // A null callback is not registered, but it is still passed on to the handler.
        callback?.let {
            CallbackManager.registerCallback(it)
        }
        UserAgreementHandler.instance.showUserAgreement("", "", "", callback)
    }

    override fun showWithParams(params: String?, callback: IUAModule.IUACallback) {
        // Each call adds another entry, so calling this again with the same callback registers it
        // a second time.
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance.showUserAgreementWithParams("", "", params, callback)
    }

    override fun getCurrentUserAgreementUrl(): String {
        // Used only when the handler's language is null: "en" when H.isOversea() is true,
        // otherwise "zh-cn".
        val languageDefault = if (H.isOversea()) "en" else "zh-cn"
        // A missing appid or biz becomes "", and a missing channelId becomes "0.0.0".
        return UADomain.getAgreementUrl(1,
            UserAgreementHandler.instance.appid ?: "",
            UserAgreementHandler.instance.language ?: languageDefault,
            UserAgreementHandler.instance.channelId ?: "0.0.0",
            UserAgreementHandler.instance.biz ?: "")
    }

    override fun getCurrentPrivacyAgreementUrl(): String {
        val languageDefault = if (H.isOversea()) "en" else "zh-cn"
        // Same fallbacks as the user agreement URL, with type 2.
        return UADomain.getAgreementUrl(2,
            UserAgreementHandler.instance.appid ?: "",
            UserAgreementHandler.instance.language ?: languageDefault,
            UserAgreementHandler.instance.channelId ?: "0.0.0",
            UserAgreementHandler.instance.biz ?: "")
    }
}
