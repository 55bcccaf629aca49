/*
 * Defines the base that a platform implementation extends: init, login, logout, exit, pay,
 * exitType and logoutType must be supplied, while every other member has a default. The defaults
 * only log their own name through ComboLog and return a neutral answer (an empty string or map,
 * false, -1 or null), so a subclass overrides just what its platform supports. The remaining hooks
 * mirror Activity and Application lifecycle events and receive their arguments unchanged. The code
 * here does not fix the order in which these hooks are called.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.GameData

abstract class PlatformTemp {

    /**
     * 初始化函数
     */
    abstract fun init()

    /**
     * 登录函数
     */
    abstract fun login()

    /**
     * 获取账号名称
     *
     * @return 账号名称
     */
    open val accountName: String get() {
        // This is a getter, not a stored value, so every read logs again and yields an empty
        // string.
        ComboLog.i("getAccountName")
        return ""
    }

    /**
     * 获取qr code
     *
     * @return qr code 原始数据
     */
    open val qrRawData: Map<String,Any> get() {
        // A new empty HashMap is built on each read, so a caller that changes it changes nothing
        // shared.
        ComboLog.i("getQrRawData")
        return hashMapOf()
    }

    open fun getAiData(callback: PlatformSimpleCallback<Map<String, Any>,Any>) {
        // The default finishes at once through onSuccess with null and never reports a failure, so
        // callers must accept a null map.
        callback.onSuccess(null)
    }

    open fun getAiTime(): Int {
        // -1 is the answer whenever a platform does not override this.
        return -1
    }

    /**
     * 退出
     */
    open fun exitGame() {
        ComboLog.i("exitGame")
    }

    open fun hasForum(): Boolean {
        // The default is false, and the paired openForum default only logs, so nothing opens
        // unless both methods are overridden.
        ComboLog.i("hasForm")
        return false
    }

    open fun openForum() {
        ComboLog.i("openForum")
    }

    open fun hasUserCenter(): Boolean {
        ComboLog.i("hasUserCenter")
        return false
    }

    open fun openUserCenter() {
        ComboLog.i("openUserCenter")
    }

    open fun hasCustomerService(): Boolean {
        ComboLog.i("hasCustomerService")
        return false
    }

    open fun openCustomerService() {
        ComboLog.i("openCustomerService")
    }

    /**
     * 登出函数
     */
    abstract fun logout()

    /**
     * 退出函数
     */
    abstract fun exit()

    open fun onEnterGame(data: GameData) {
        ComboLog.i("onEnterGame data:$data")
    }

    /**
     * 角色创建上报
     *
     * @param data 角色创建数据
     */
    open fun onCreateRole(data: GameData) {
        ComboLog.i("onCreateRole data:$data")
    }

    /**
     * 角色升级上报
     *
     * @param data 升级数据
     */
    open fun onLevelUp(data: GameData) {
        ComboLog.i("onLevelUp data:$data")
    }

    /**
     * 透传支付接口
     *
     * @param amount 价格
     * @param gameProductId 游戏内商品id
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param expand cp再次透传值
     * @param orderId cp订单信息
     * @param currency 货币信息
     * @param foreignSerial 用于同步的CP相关外部订单号，长度不超过200
     * @param encodeOrder 预留字段
     * @param gameData 角色信息
     */
    abstract fun pay(amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expand: String?, orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, gameData: GameData?)

    /**
     * 判断支持的接收事件
     */
    open fun getCallFuncName(): List<String>? {
        // The default is null rather than an empty list, so callers must handle both.
        return null
    }

    open fun onStart() {
        ComboLog.i("onStart")
    }

    open fun onResume() {
        ComboLog.i("onResume")
    }

    open fun onRestart() {
        ComboLog.i("onRestart")
    }

    open fun onPause() {
        ComboLog.i("onPause")
    }

    open fun onStop() {
        ComboLog.i("onStop")
    }

    open fun onDestroy() {
        ComboLog.i("onDestroy")
    }

    open fun onNewIntent(intent: Intent?) {
        ComboLog.i("onNewIntent")
    }


    /**
     * Both arrays are nullable and the default ignores them, so an override must check for null
     * before reading grantResults.
     */
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        ComboLog.i("onRequestPermissionsResult")
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ComboLog.i("onActivityResult")
    }

    open fun onSaveInstanceState(outState: Bundle?) {
        ComboLog.i("onSaveInstanceState")
    }

    open fun onConfigurationChanged(newConfig: Configuration?) {
        ComboLog.i("onConfigurationChanged")
    }

    open fun onBackPressed() {
        ComboLog.i("onBackPressed")
    }

    /**
     * 获取退出类型
     */
    abstract val exitType: Int

    /**
     * 获取登出类型
     */
    abstract val logoutType: Int

    /**
     * 获取指定订单号
     */
    open val createOrderSpecialInfo: Map<String, Any>? get() {
        // There is no special order information by default; the result is null rather than an
        // empty map.
        return null
    }


    open fun getProductList(paramMap: Map<String, Any>?) {
        ComboLog.i("getProductList")
    }

    open fun getLoadUserAgreementResult(paramMap: Map<String, Any>?) {
        ComboLog.i("getLoadUserAgreementResult paramMap $paramMap")
    }

    open fun onAppForward() {
        ComboLog.i("onAppForward")
    }
    open fun onAppBackground() {
        ComboLog.i("onAppBackground")
    }

    open fun appOnCreate(app: Application){
        ComboLog.i("appOnCreate")
    }

    open  fun setEnv(env:String){
        ComboLog.i("setEnv")
    }

    open fun attachBaseContext(context: Context) {
        ComboLog.i("attachBaseContext")
    }

    /**
     * type may be null; the default only logs and ignores it.
     */
    open fun setGameResType(type: String?) {
        ComboLog.i("setGameResType")
    }
}
