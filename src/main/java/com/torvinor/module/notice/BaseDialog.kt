/*
 * Serves as a base for full-screen, no-title dialogs bound to an Activity. prepareWindow makes the
 * window transparent and full screen and copies the activity's display-cutout mode. In portrait
 * with short-edges mode, it later passes the cutout's top safe inset to showSafeInsetHeight, which
 * subclasses override and which by default only logs. The class itself calls neither prepareWindow
 * nor hideSystemUI, while onStart applies the app font to the decor view each time the dialog
 * starts.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Tools

open class BaseDialog(val activity: Activity) : Dialog(
    activity,
    android.R.style.Theme_NoTitleBar_Fullscreen
) {

    /**
     * Receives DisplayCutout.safeInsetTop in pixels, and runs only from the posted cutout check in
     * prepareWindow.
     */
    open fun showSafeInsetHeight(height: Int) {
       ComboLog.d("show safe inset height :$height")
    }

    internal fun prepareWindow() {
        ComboLog.d("Preparing window layout for web view dialog.")

        // 透明背景
        window?.setBackgroundDrawable(ColorDrawable(0))
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows behind
        // it. ADJUST_NOTHING keeps the layout from resizing when the soft keyboard opens.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // Cutout modes exist only from API 28. Copying the activity's mode lays the dialog out
        // around the notch the same way the activity below it is laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val mode = activity.window?.attributes?.layoutInDisplayCutoutMode
            val params = window?.attributes
            params?.layoutInDisplayCutoutMode = mode!!
            window?.attributes = params
            if (mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The check is posted because rootWindowInsets is null until the decor view is
                    // attached. Reading it right away would find no cutout.
                    window?.decorView?.post {
                        val displayCutout = window?.decorView?.rootWindowInsets?.displayCutout
                        // A device with no notch only logs, and landscape never reaches this code,
                        // so showSafeInsetHeight is not called in either case.
                        if (displayCutout == null) {
                            ComboLog.e("cutout==null, is not notch screen")
                        } else {
                            showSafeInsetHeight(displayCutout.safeInsetTop)
                        }
                    }
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        if (null != window?.decorView) {
            Tools.applyFont(window!!.decorView)
        }
    }

    /**
     * Hides the system UI.
     */
    internal fun hideSystemUI() {
        // The LAYOUT flags draw content behind the status and navigation bars, and the HIDE and
        // FULLSCREEN flags hide those bars. With IMMERSIVE_STICKY, a swipe shows the bars only for
        // a moment before they hide again.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
