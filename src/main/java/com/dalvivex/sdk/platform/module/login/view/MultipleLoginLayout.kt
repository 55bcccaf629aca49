/*
 * Shows one login option as a RelativeLayout row, with an icon on the left and a text label to its
 * right, both vertically centered. The LoginViewType passed in supplies the label text and icon
 * path. Its TemplateLoginViewInfo supplies sizes, scale type, text color and text size. Small and
 * Big are singletons with mutable properties, so changing one affects every row built with it
 * afterwards. Design values pass through getPx, except noticeWidth and noticeHeight, which are
 * used as raw layout-param values.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.support.utils.DrawableUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.constants.Icon
import kotlin.math.roundToInt

class MultipleLoginLayout(context: Context, type: LoginViewType) : RelativeLayout(context) {

    /**
     * The fixed id lets the label's RIGHT_OF rule find the icon. It only needs to be unique among
     * this row's children.
     */
    private val ID_ICON = 200

    init {
        val size = type.size

        val icon = ImageView(context)
        icon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                type.getIconPath(),
                getPx(size.iconWidth),
                getPx(size.iconHeight)
            )
        )
        // The same getPx values size both the decoded drawable and the view. toInt truncates, so
        // 50.9 becomes 50.
        val lp = LayoutParams(getPx(size.iconWidth).toInt(), getPx(size.iconHeight).toInt())
        lp.addRule(CENTER_VERTICAL)
        icon.scaleType = size.iconScaleType
        icon.layoutParams = lp
        icon.id = ID_ICON
        addView(icon)

        val notice = TextView(context)
        // These values are not scaled because they act as layout-param constants such as
        // WRAP_CONTENT. Any plain number placed here would be taken as raw pixels.
        val lp1 = LayoutParams(size.noticeWidth, size.noticeHeight)
        notice.text = type.getNoticeContent()
        notice.setTextColor(size.noticeColor)
        // The pixel unit keeps the already scaled size from being scaled again by the font
        // setting.
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(size.noticeSize))
        lp1.addRule(RIGHT_OF, ID_ICON)
        lp1.addRule(CENTER_VERTICAL)
        // The margin is rounded rather than truncated, so 10.6 becomes 11.
        lp1.leftMargin = getPx(size.margin).roundToInt()
        notice.layoutParams = lp1
        addView(notice)
    }

    private fun getPx(value: Int): Float {
        // Returning a Float lets each caller choose whether to truncate with toInt or round with
        // roundToInt.
        return ScreenUtils.getDesignPx(context, value.toFloat()).toFloat()
    }

    /**
     * Holds the design-unit dimensions and style for one row size, and is shared by every
     * LoginViewType built with it.
     */
    interface TemplateLoginViewInfo {

        var iconWidth: Int

        var iconHeight: Int

        var iconScaleType: ImageView.ScaleType

        var noticeWidth: Int

        var noticeHeight: Int

        var noticeColor: Int

        var noticeSize: Int
        var margin: Int

        /**
         * The compact preset uses a 50-unit icon, 24-unit text and a 15-unit gap.
         */
        object Small : TemplateLoginViewInfo {
            override var iconWidth = 50
            override var iconHeight = 50
            override var iconScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
            override var noticeWidth = WRAP_CONTENT
            override var noticeHeight = WRAP_CONTENT
            /**
             * The ARGB literal is larger than Int.MAX_VALUE, so Kotlin reads it as a Long, and
             * toInt turns it into the opaque color Int.
             */
            override var noticeColor = 0xff333333.toInt()
            override var noticeSize: Int = 24
            override var margin = 15
        }

        /**
         * The large preset uses an 80-unit icon, 32-unit text and a 30-unit gap, with the same
         * color and scale type as Small.
         */
        object Big : TemplateLoginViewInfo {
            override var iconWidth = 80
            override var iconHeight = 80
            override var iconScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
            override var noticeWidth = WRAP_CONTENT
            override var noticeHeight = WRAP_CONTENT
            override var noticeColor = 0xff333333.toInt()
            override var noticeSize: Int = 32
            override var margin = 30
        }
    }

    /**
     * Each subclass gives a string key for OSTools.getString and an asset path for
     * Icon.getIconPath. Any subclass can be paired with either size preset.
     */
    abstract class LoginViewType(val size: TemplateLoginViewInfo) {

        abstract fun getNoticeContent(): String

        abstract fun getIconPath(): String
    }

    class Google(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override fun getNoticeContent(): String {
            return OSTools.getString("Google")
        }

        override fun getIconPath(): String {
            return Icon.getIconPath("sdk/image/mdkos/normal/select_google.png")
        }
    }

    class Facebook(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override fun getNoticeContent(): String {
            return OSTools.getString("facebook")
        }

        override fun getIconPath(): String {
            return Icon.getIconPath("sdk/image/mdkos/normal/facebook.png")
        }
    }

    class Twitter(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override fun getNoticeContent(): String {
            return OSTools.getString("twitter")
        }

        override fun getIconPath(): String {
            return Icon.getIconPath("sdk/image/mdkos/normal/Twitter.png")
        }
    }

    class Tourist(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override fun getNoticeContent(): String {
            return OSTools.getString("guest")
        }

        override fun getIconPath(): String {
            return Icon.getIconPath("sdk/image/mdkos/normal/select_guest.png")
        }
    }

    class More(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override fun getNoticeContent(): String {
            return OSTools.getString("more")
        }

        override fun getIconPath(): String {
            return Icon.getIconPath("sdk/image/mdkos/normal/more.png")
        }
    }

}
