/*
 * Defines the user-agreement module contract. Display outcomes reach an IUACallback, and the
 * current agreement URLs can be read.
 */
package com.landaren.combo.interf

interface IUAModule : IComboModuleRoot, IAndroidLifecycle {

    interface IUACallback {
        fun onShown()

        fun onAccept()

        fun onRefuse()

        fun onSkip(reason: String?)
    }

    /**
     * callback defaults to null, so show() may be called without a listener.
     */
    fun show(callback: IUACallback? = null)

    fun showWithParams(params: String?, callback: IUACallback)

    fun getCurrentUserAgreementUrl(): String

    fun getCurrentPrivacyAgreementUrl(): String
}
