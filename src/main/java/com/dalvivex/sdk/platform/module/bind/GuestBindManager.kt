/*
 * Shows a single shared guest-binding prompt built on TipsDialog, with a close icon, a notice text
 * and two labelled buttons. The companion exposes one lazily created instance whose dialog field
 * keeps the most recent prompt, so the title bar's right-hand action can dismiss it. Button clicks
 * are told apart by comparing the clicked button's text with the same two label strings passed in
 * as button labels.
 */
package com.dalvivex.sdk.platform.module.bind

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.TipsDialog
import com.dalvivex.sdk.platform.common.view.TipsLayout
import com.dalvivex.sdk.platform.constants.Icon

class GuestBindManager {
    companion object {
        /**
         * The lazy delegate reads the holder object's value on first access, and the holder builds
         * the instance when that object initializes.
         */
        val instance: GuestBindManager by lazy { HolderClass.sharedInstance!! }
    }

    /**
     * Replaced on each showGuestBindDialog call, so onRight dismisses only the latest dialog.
     */
    var dialog: Dialog? = null

    private object HolderClass {
        val sharedInstance: GuestBindManager? = GuestBindManager()
    }


    fun showGuestBindDialog(context: Context) {
        val register = OSTools.getString("register_now")
        val existing = OSTools.getString("existing_account")
        val showImg = Icon.getIconPath(Icon.CLOSE)
        val tips = OSTools.getString("guest_bind_phone_notice")
        // The dialog is assigned to the field before show() runs, so the close callback can reach
        // it through the field.
        dialog = TipsDialog(
            context,
            "",
            "",
            showImg,
            tips,
            object : TipsLayout.TitleClickListener {
                override fun onLeft() {

                }

                override fun onMid() {

                }

                override fun onRight() {
                    dialog?.dismiss()
                }
            },
            object : TipsLayout.MultipleButtonClickListener {
                // Matching is by label text, so these labels must stay identical to the register
                // and existing strings passed as the last two arguments.
                override fun onClick(button: MainStyleButton) {
                    // Neither button has an action attached yet
                    if (TextUtils.equals(button.text, register)) {
                    } else if (TextUtils.equals(button.text, existing)) {
                    }
                }
            },
            register, existing
        )
        dialog?.show()
    }
}
