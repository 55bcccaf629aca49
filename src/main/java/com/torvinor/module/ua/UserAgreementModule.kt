/*
 * Framework entry point for the user-agreement feature, which dispatches string-named calls to
 * UserAgreementHandler. invoke handles only setting the display language, which the URL builders
 * in UAModule, UserAgreementActivity and WebActivity use ahead of their defaults. moduleCall maps
 * other modules' requests to show, load, hide, environment and open-state calls, passing along the
 * caller's module and function names where the handler takes them. Unknown names are ignored, the
 * lifecycle hooks do nothing, and both return-value variants return an empty string.
 */
package com.torvinor.module.ua

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog

object UserAgreementModule : BaseModule(){
    override fun init() {

    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("UserAgreementModule invoke :funcName $funcName , params $params")
        when(funcName){
            "user_agreement_set_language" -> {
                // Null params set the language to null, so the URL builders fall back to "en" or
                // "zh-cn".
                UserAgreementHandler.instance.language = params
            }

        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("UserAgreementModule moduleCall :from module name $fromModuleName , function name $funcName , params $params")
        when(funcName){
            "show_user_agreement"->{
                // Forwards the caller's identity and raw params as they are.
                UserAgreementHandler.instance.showUserAgreement(fromModuleName,funcName,params)
            }
            "set_env"->{
                // Params are passed on unchanged, including null.
                UserAgreementHandler.instance.setEnv(params)
            }
            "load" -> {
                UserAgreementHandler.instance.load(fromModuleName,funcName,params)
            }
            "set_is_open"->{
                params?.let {
                    // toBoolean is true only for "true", ignoring case; any other text, such as
                    // "1" or "yes", gives false. Null params leave the setting unchanged.
                    UserAgreementHandler.instance.setProtocolOpen(it.toBoolean())
                }
            }
            "hide" -> {
                UserAgreementHandler.instance.hide()
            }
            "show_user_agreement_with_parameters" -> {
                // Same routing as show_user_agreement, but to the handler's parameterised show.
                UserAgreementHandler
                    .instance
                    .showUserAgreementWithParams(fromModuleName,funcName,params)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {

    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun appOnCreate(app: Application) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onRestart() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun onBackPressed() {

    }

    /**
     * Returns an empty string for every funcName.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun setDevParams(params: String) {
        /* Not to use */
    }
}
