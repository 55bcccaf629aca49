/*
 * Defines the account module contract. Login reports through a four-outcome callback, both logout
 * variants report through a three-outcome callback, and a successful login delivers an entity that
 * nests the channel-level result. Modules also receive Android lifecycle events through
 * IAndroidLifecycle.
 */
package com.landaren.combo.interf

interface IAccountModule : IComboModuleRoot, IAndroidLifecycle {

    interface ILoginCallback {
        /**
         * 登录成功回调
         */
        fun onSucceed(userInfo: ComboLoginResponseEntity)

        /**
         * 登录失败回调
         */
        fun onFailed(msg: String)

        /**
         * 登录取消回调
         */
        fun onCancel()

        /**
         * 切换账号回调
         */
        fun onSwitch()
    }

    /**
     * 登录 comboID 领域账号体系
     */
    fun login(callback: ILoginCallback)


    /**
     * Shared by logout and logoutWithoutConfirm, so failures carry a numeric code plus a reason,
     * unlike login's message-only failure.
     */
    interface ILogoutCallback {
        fun onSucceed()

        fun onFailed(code: Int, reason: String)

        fun onCancel()
    }


    fun logout(callback: ILogoutCallback)

    /**
     * 主动调用comboMdk的注销时调用，不弹出再次确认
     */
    fun logoutWithoutConfirm(callback: ILogoutCallback)

    /**
     * Immutable value handed to ILoginCallback.onSucceed, with value equality and copy from the
     * data class.
     */
    data class ComboLoginResponseEntity(
        val channel: ChannelLoginResponseEntity,
        val comboId: Long,
        val openId: String,
        val comboToken: String,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: Int
    )

    data class ChannelLoginResponseEntity(
        val channelToken: String?,  //渠道token
        val uuid: String,
        val isGuest: Boolean,
        val isNewAccount: Boolean
    )

}
