/*
 * Shows a TipsLayout in a transparent AlertDialog 560 design units wide, and keeps the screen
 * immersive while the dialog has focus. The layout is built once, when the dialog is constructed,
 * from all the icons, text, listeners and button labels. It becomes the content view in onCreate.
 */
package com.dalvivex.sdk.platform.common.view

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.dalvivex.sdk.platform.common.utils.ScreenUtils

/**
 * 提示
 *
 */
class TipsDialog(
    context: Context,
    leftIconPath: String,
    midIconPath: String,
    rightIconPath: String,
    tipsText: String,
    titleClickListener: TipsLayout.TitleClickListener?,
    multipleButtonClickListener: TipsLayout.MultipleButtonClickListener?,
    vararg btnsText: String
) : AlertDialog(context) {
    /**
     * btnsText is handed over as the array itself, not spread into separate arguments.
     */
    private val mLayout = TipsLayout(
        context,
        leftIconPath,
        midIconPath,
        rightIconPath,
        tipsText,
        titleClickListener,
        multipleButtonClickListener,
        btnsText
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setWindowAnimations(android.R.style.Animation_Dialog)
        // The keyboard starts hidden, and the window pans rather than resizes when it appears.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        window!!.setLayout(getPx(560), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onWindowFocusChanged(
        hasFocus: Boolean
    ) {
        super.onWindowFocusChanged(hasFocus)
        //全屏沉浸式
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            window!!.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * 动态获取尺寸
     */
    private fun getPx(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }
}
