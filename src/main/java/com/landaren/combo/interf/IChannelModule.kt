package com.landaren.combo.interf

/**
 * The channel plug-in behind AccountModule (the other channel's MDKModule, not part of this program).
 */
interface IChannelModule {
    fun login(callback: IAccountModule.ILoginCallback)

    fun logout(callback: IAccountModule.ILogoutCallback)

    fun logoutType(): Int
}
