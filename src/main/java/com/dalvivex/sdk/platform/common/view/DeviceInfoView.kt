/*
 * Builds a two-row info block inside a RelativeLayout: a device-mode text view, with a login-time
 * text view placed below it. Both rows are single-line, cut off with an ellipsis at the end, and
 * sized from the same design-scaled value. Each row's color comes from the game resource map that
 * SdkConfig returns for this class name, with a fixed fallback for each. Everything is built in
 * the constructor, and the configured font is applied to the whole view last.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.config.SdkConfig

class DeviceInfoView(context: Context) : RelativeLayout(context) {
    /**
     * Links the two rows: it becomes the first view's id and is the target of the second view's
     * BELOW rule, so both places must use this same value.
     */
    private val ID_DEVICE_MODE = 1

    val deviceModeView: TextView
    val loginTimeView: TextView

    init {
        val gameResource =
            SdkConfig.getInstance().getCurrentGameResource(javaClass.name)

        deviceModeView = TextView(context)
        val deviceModeViewParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        deviceModeView.id = ID_DEVICE_MODE
        deviceModeView.layoutParams = deviceModeViewParams
        // An empty or missing deviceModeInfoColor entry selects the fixed constant; otherwise the
        // string goes through str2Hex and the result is cast to Int. The login-time row below
        // follows the same rule with its own key.
        deviceModeView.setTextColor(
            if (TextUtils.isEmpty(gameResource["deviceModeInfoColor"])) -0xcccccd
            else StringUtils.str2Hex(gameResource["deviceModeInfoColor"]!!).toInt()
        )
        deviceModeView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        deviceModeView.maxLines = 1
        deviceModeView.ellipsize = TextUtils.TruncateAt.END
        addView(deviceModeView)

        loginTimeView = TextView(context)
        val loginTimeViewParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        loginTimeViewParams.topMargin = ScreenUtils.getDesignPx(context, 5f)
        loginTimeView.layoutParams = loginTimeViewParams
        loginTimeViewParams.addRule(BELOW, ID_DEVICE_MODE)
        loginTimeView.setTextColor(
            if (TextUtils.isEmpty(gameResource["loginTimeViewColor"])) -0x333334 else StringUtils.str2Hex(
                gameResource["loginTimeViewColor"]!!
            ).toInt()
        )
        loginTimeView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        loginTimeView.maxLines = 1
        loginTimeView.ellipsize = TextUtils.TruncateAt.END
        addView(loginTimeView)
        // A font failure only reaches the debug log, so construction still finishes with both rows
        // added.
        try {
            val typeface = Tools.createTypeface(context, SdkConfig.getInstance().fontsPath)
            Tools.applyFont(this, SdkConfig.getInstance().fontsPath, typeface)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

}
