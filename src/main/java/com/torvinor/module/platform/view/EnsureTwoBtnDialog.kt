/*
 * Shows a two-button confirmation dialog whose whole content is an EnsureTwoBtnLayout. Taps on
 * that layout's buttons are forwarded to this dialog's leftCallback and rightCallback, which
 * callers assign after construction. A Back press runs cancelCallback after the default handling.
 * onCreate sets the window styling and how cancelable the dialog is.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StatusBarUtils

class EnsureTwoBtnDialog(
    activity: Activity?,
    notice: String,
    leftBtn: String = PlatformTools.getString("combo_platform_cancel"),
    rightBtn: String = PlatformTools.getString("combo_platform_ensure"),
    private val canBackCancel: Boolean = false
) :
    AlertDialog(activity) {

    var mLayout: EnsureTwoBtnLayout

    init {
        mLayout = EnsureTwoBtnLayout(activity?.applicationContext, notice, leftBtn, rightBtn)
        // These lambdas read the dialog's callback properties at tap time, not at construction, so
        // a callback assigned after the constructor returns is still the one invoked.
        mLayout.leftCallback = { leftCallback() }
        mLayout.rightCallback = { rightCallback() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        // When canBackCancel is true, Back cancels the dialog but touches outside it do not. When
        // it is false, neither closes it.
        if (canBackCancel) {
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        } else {
            setCancelable(false)
        }
        // A transparent window background leaves only the layout's nine-patch card visible.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setWindowAnimations(android.R.style.Animation_Dialog)
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The width uses the same 580 design units as the layout's card, and the height wraps the
        // content.
        window!!.setLayout(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        StatusBarUtils.setTransparent(window)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs on every Back press, even when the dialog is not cancelable and stays open.
        cancelCallback()
    }

    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}
    var cancelCallback: () -> Unit = {}

    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }
}
