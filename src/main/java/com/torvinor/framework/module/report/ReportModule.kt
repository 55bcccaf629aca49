/*
 * Registers the report feature as a BaseModule singleton. init prepares both workers with the
 * application context taken from SDKConfig's activity, and invoke routes two function names to
 * ReportHandler. Only init and invoke do any work: the value-returning calls give an empty string
 * and the lifecycle callbacks are empty.
 */
package com.torvinor.framework.module.report

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog

/**
 * Description: 模块请写成单例模式，并继承{@link BaseModule}
 */
object ReportModule:BaseModule() {
    /**
     * The only names invoke acts on. Any other funcName is logged and then ignored.
     */
    private const val H_REPORT_SET_INFO = "report_set_info"
    private const val H_REPORT_REPORT_GAME_EVENT = "report_report_event"

    /**
     * 初始化
     */
    override fun init() {
        // Must run before any event is reported. ReportWorker keeps the context in a lateinit
        // field, and its background report run reads that field.
        PersistenceWorker.init(SDKConfig.instance.activity)
        ReportWorker.init(SDKConfig.instance.activity)
    }

    /**
     * 自定义模块功能，主要用于各模块间的通信，方法建议定义到模块命名空间下，如user_getToken，user模块获取token
     */
    override fun invoke(funcName: String, params: String?) {
        // Logs params in full, including the whole info JSON that setInfo receives.
        ComboLog.i("report invoke: funcName -> $funcName , params -> $params")
        // Call setInfo first so that applicationId and applicationName are set; until then,
        // reportEvent rejects every event.
        when(funcName) {
            H_REPORT_SET_INFO -> ReportHandler.instance.setInfo(params)
            H_REPORT_REPORT_GAME_EVENT -> ReportHandler.instance.reportEvent(params)
        }
    }

    /**
     * 自定义模块功能，主要用于各模块间的通信，方法建议定义到模块命名空间下，如user_getToken，user模块获取token
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        // No function returns a value here; every name yields an empty string.
        return ""
    }

    /**
     * 自定义模块间调用方法，暴露给其他模块使用，方法建议定义到模块命名空间下，如user_getToken，user模块获取token
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
    }

    /**
     * 自定义模块间调用方法，暴露给其他模块使用，方法建议定义到模块命名空间下，如user_getToken，user模块获取token
     */
    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    /**
     * 获取当前模块版本
     */
    override fun getModuleVersion(): String {
        // ReportHandler copies this value into each event's logVersion.
        return "1.0.0"
    }

    /**
     * 以下方法同Activity相同，请在此处处理生命周期
     */
    override fun appOnCreate(app: Application) {

    }

    /**
     * 以下方法同Activity相同，请在此处处理生命周期
     */
    override fun attachBaseContext(context: Context, params: String?) {
    }

    /**
     * None of the callbacks below need handling in this module.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
    }

    override fun onBackPressed() {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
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

    override fun setDevParams(params: String) {
    }
}
