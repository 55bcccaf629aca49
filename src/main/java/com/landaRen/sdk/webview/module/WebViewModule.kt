package com.landaRen.sdk.webview.module

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.ModuleCallback
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.WebViewVolume
import org.json.JSONObject

object WebViewModule : BaseModule(), ModuleCallback {

	/**
	 * Runs once, on first access of the object, and registers it as its own callback, so onResult
	 * below receives this module's results.
	 */
	init {
		moduleCallback = this
	}

	/**
	 * 各个模块的通信方法
	 *
	 * @param funcName 调用的方法名
	 * @param params 调用方法的参数
	 */
	override fun invoke(funcName: String, params: String?) {

		ComboLog.i("invoke : funcName-->$funcName , params-->$params")

		// Only web_set_volume is handled; any other funcName is logged above and then ignored.
		when (funcName) {
			"web_set_volume" -> WebViewVolume.setWebViewVolume(params)
		}
	}

	/**
	 * Returns an empty string for every funcName.
	 */
	override fun invokeReturn(funcName: String, params: String?): String {
		return ""
	}

	override fun setDevParams(params: String) {
	}

	/**
	 * 获取成功的回调
	 *
	 * @param result 操作结果(json)
	 */
	override fun onResult(result: String?) {
		// 在 WebViewModule 中执行回调委托到 WebViewHandler 中
		try {
			// A malformed result throws here and lands in the catch below.
			val res = JSONObject(result)

			val stringAnyMap = FrameworkHandler.getInstance().getMap(res)

			// Only a "share" funcName is dispatched; other results are dropped.
			if (stringAnyMap != null && stringAnyMap["funcName"] != null) {
				if (stringAnyMap["funcName"] == "share") {
					WebViewHandler.getInstance().shareCallback(stringAnyMap)
				}
			}
		} catch (e: Exception) {
			// Catches any exception from the block, including one thrown by shareCallback, and
			// only logs it.
			ComboLog.d("params is not the type of json")
		}
	}

	/**
	 * Activity 回调
	 *
	 * @param requestCode startActivityForResult 请求码
	 * @param resultCode 结果码
	 * @param data 返回数据 Intent data
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

	}

	/**
	 * 各个模块的通信方法
	 *
	 * @param fromModuleName 调用方模块名
	 * @param funcName 调用的方法名
	 * @param params 调用方法的参数
	 */
	override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {}

	override fun moduleCallReturn(funcName: String, params: String?): String { return "" }

	/**
	 * Application ApplicationOnCreate
	 *
	 * @param app Application instance
	 */
	override fun appOnCreate(app: Application) {}

	/**
	 * Application attachBaseContext
	 *
	 * @param context Application base Context
	 */
	override fun attachBaseContext(context: Context, params: String?) {}

	/**
	 * Lifecycle hooks from here down do nothing in this module.
	 */
	override fun onConfigurationChanged(newConfig: Configuration?) {}

	override fun onStart() {}

	override fun onResume() {}

	override fun onPause() {}

	override fun onStop() {}

	override fun onRestart() {}

	override fun onNewIntent(intent: Intent?) {}

	override fun onSaveInstanceState(outState: Bundle?) {}

	override fun onDestroy() {}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>?,
		grantResults: IntArray?
	) {
	}

	/**
	 * This is the BaseModule override and is empty; the init block above is a separate thing.
	 */
	override fun init() {}

	override fun onBackPressed() {}
}
