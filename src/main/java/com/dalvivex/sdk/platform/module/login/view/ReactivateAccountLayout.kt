/*
 * Builds the reactivate-account screen. It sets the parent background according to isTemple, then
 * stacks two centered notice texts above a reactivate button. The button is stored in btMainStyle
 * only while getContentView runs. Because of that, setMainStyleListener has an effect only
 * afterwards: an earlier call does nothing and the listener is not kept. The text color comes from
 * the current game resource's noticeColor entry, with a gray fallback. All sizes come from this
 * class's getDesignPx, which scales a 750-unit design width to the screen's shorter side.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import kotlin.math.min

class ReactivateAccountLayout(context: Context) : SimpleLayout(context, false, false, WRAP_CONTENT) {

    var btMainStyle: MainStyleButton? = null

    override fun getContentView(): View {
        val config = SdkConfig.getInstance()
        if (!config.initConfig.isTemple) {
            DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("bg.png"),
                    ScreenUtils.getLayoutWidth(context),
                    ScreenUtils.getLayoutHeight(context)
            )?.let {
                parent.background = it
            }
        } else {
            DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("height_460.png"),
                    ScreenUtils.getLayoutWidth(context),
                    ScreenUtils.getLayoutHeight(context) / 1.19f
            )?.let {
                parent.background = it
            }
        }
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // On a display whose shorter side is 1080 px, 40 design units become 57 px and 10 become
        // 14 px.
        layoutParams.leftMargin = getDesignPx(40)
        layoutParams.rightMargin = getDesignPx(40)
        layoutParams.topMargin = getDesignPx(10)
        layoutParams.bottomMargin = getDesignPx(40)
        linearLayout.layoutParams = layoutParams
        linearLayout.addView(createTipsLine1())
        linearLayout.addView(createTipsLine2())
        //创建重新激活按钮
        btMainStyle = createReactivateButton()
        linearLayout.addView(btMainStyle)
        return linearLayout
    }

    private fun createTipsLine1(): TextView {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        textView.layoutParams = layoutParams
        // The resource map is looked up by this class's name. Each text line repeats the lookup
        // independently.
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        textView.setTextColor(
                if (!TextUtils.isEmpty(gameResource["noticeColor"]))
                    StringUtils.str2Hex(gameResource["noticeColor"]).toInt()
                else 0xff666666.toInt()
        )

        // The size is in pixel units because getDesignPx already returns device pixels. 24 design
        // units become 34 px on a 1080 px shorter side.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDesignPx(Text.SIZE_24).toFloat())
        textView.text = OSTools.getString("account_deactive")
        textView.gravity = Gravity.CENTER_HORIZONTAL
        return textView
    }

    private fun createTipsLine2(): TextView {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // The 12-unit top margin is the only spacing between the two notice lines.
        layoutParams.topMargin = getDesignPx(12)
        textView.layoutParams = layoutParams
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        textView.setTextColor(
                if (!TextUtils.isEmpty(gameResource["noticeColor"]))
                    StringUtils.str2Hex(gameResource["noticeColor"]).toInt()
                else 0xff666666.toInt()
        )

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDesignPx(Text.SIZE_24).toFloat())
        textView.text = OSTools.getString("determine_reactivate_account_or_not")
        textView.gravity = Gravity.CENTER_HORIZONTAL
        return textView
    }

    private fun createReactivateButton(): MainStyleButton {
        val btMainStyle = MainStyleButton(context)
        // The button is 80 design units tall, and a 40-unit top margin separates it from the
        // notices.
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, getDesignPx(80))
        layoutParams.topMargin = getDesignPx(40)
        btMainStyle.layoutParams = layoutParams
        btMainStyle.setText(OSTools.getString("reactivate_account"))
        return btMainStyle
    }

    fun setMainStyleListener(listener: View.OnClickListener) {
        // The null check turns a call made before getContentView into a silent no-op.
        if (btMainStyle != null) {
            btMainStyle!!.setOnClickListener(listener)
        }
    }

    fun getDesignPx(designPx: Int): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        // getRealMetrics reports the full display size, including areas taken by system bars.
        display.getRealMetrics(metrics)
        // Taking the shorter side gives the same scale in portrait and landscape.
        val w = min(metrics.widthPixels, metrics.heightPixels)
        // The design value is scaled to the shorter side and truncated, so 750 maps to the full
        // 1080 and 80 maps to 115 on a 1080 px side.
        return (designPx / 750f * w).toInt()
    }

}
