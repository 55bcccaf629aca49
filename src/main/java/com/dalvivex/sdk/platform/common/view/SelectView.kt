/*
 * Draws one selectable row with three parts: a 50-unit icon on the left, an account name above a
 * clock icon and last-login text, and a right-side icon. That right icon is either a display-only
 * arrow or a clickable button. All children are built in the constructor, which fills the nullable
 * view fields; setContent and changeRightIcon later read those fields to swap icons and text. The
 * background is a nine-patch image when it loads, otherwise a RoundCorner whose corner argument
 * depends on stroke. Sizes pass through getPx, so every number here is in design units.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

class SelectView(
    context: Context,
    private val account: String = "",
    private val lastLoginTime: String = "",
    private val icon: String = Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png"),
    private val rightIcon: String = Icon.getIconPath("sdk/image/mdkos/normal/clear.png"),
    val stroke: Boolean = true
) : RelativeLayout(context) {

    var ivRight: ImageView? = null
    var ivIcon: ImageView? = null
    var tvAccount: TextView? = null
    var timeText: TextView? = null
    /**
     * Starts as a no-op and is replaced through setRightClickListener.
     */
    var onRightClick: () -> Unit = {}

    companion object {
        /**
         * Id given to ivIcon; getAccountMsg anchors the text block RIGHT_OF this id.
         */
        const val ID_ICON = 1
    }

    init {
        setPadding(
            getPx(30),
            getPx(10),
            getPx(17),
            getPx(10)
        )
        val drawable = DrawableUtils.getNineDrawable(
            context,
            Icon.getIconPath("sdk/image/mdkos/normal/select_bg.9.png")
        )
        // The nine-patch is used whenever it loads. stroke only matters in the fallback, where it
        // sets the third RoundCorner argument to 4 units or to 0.
        if (drawable != null) {
            setBackgroundDrawable(drawable)
        } else {
            if (stroke) {
                setBackgroundDrawable(RoundCorner(context, Color.WHITE, getPx(4), getPx(1), -0x19191a))
            } else {
                setBackgroundDrawable(RoundCorner(context, Color.WHITE, 0, getPx(1), -0x19191a))
            }
        }

        ivIcon = ImageView(context)
        val icParam = LayoutParams(getPx(50), getPx(50))
        ivIcon?.id = ID_ICON
        ivIcon?.layoutParams = icParam
        icParam.addRule(CENTER_VERTICAL)
        ivIcon?.setImageDrawable(
            DrawableUtils.getDrawable(
                context, icon, getPx(50), getPx(50)
            )
        )
        addView(ivIcon)

        val accountMsgLayout = getAccountMsg(account, lastLoginTime)
        addView(accountMsgLayout)

        ivRight = ImageView(context)
        ivRight?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val imageViewLayoutParams = LayoutParams(getPx(50), getPx(82))
        imageViewLayoutParams.addRule(ALIGN_PARENT_RIGHT)
        imageViewLayoutParams.addRule(CENTER_VERTICAL)
        ivRight?.layoutParams = imageViewLayoutParams
        // The down and up arrows are drawn at 20 and get no click listener. Any other right icon
        // is drawn at 24 and forwards clicks to onRightClick.
        var size = 24
        if (Icon.getIconPath("sdk/image/mdkos/normal/select_down.png") == rightIcon || Icon.getIconPath(
                "sdk/image/mdkos/normal/select_up.png"
            ) == rightIcon
        ) {
            size = 20
        } else {
            // The lambda reads onRightClick at click time, not now, so a listener set later
            // through setRightClickListener still takes effect.
            ivRight?.setOnClickListener { onRightClick.invoke() }
        }
        ivRight?.setImageDrawable(
            DrawableUtils.getDrawable(
                context, rightIcon, getPx(size)
            )
        )
        addView(ivRight)

        try {
            val typeface = Tools.createTypeface(context, SdkConfig.getInstance().fontsPath)
            Tools.applyFont(this, SdkConfig.getInstance().fontsPath, typeface)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * 外部可更改右侧按钮
     */
    fun changeRightIcon(
        icon: String
    ) {
        // Always draws at 20 units and leaves the click listener as the constructor set it. A view
        // created with an arrow stays unclickable after switching to another icon here.
        ivRight?.setImageDrawable(
            DrawableUtils.getDrawable(
                context, icon, getPx(20)
            )
        )
    }

    /**
     * 外部实现点击回调
     */
    fun setRightClickListener(
        listener: () -> Unit
    ) {
        // Has a visible effect only when the constructor attached a click listener, that is, when
        // rightIcon was neither arrow path.
        onRightClick = listener
    }

    /**
     * 创建用户信息
     */
    private fun getAccountMsg(
        account: String,
        lastLoginTime: String
    ): LinearLayout {
        // Builds a vertical block with the account text on top. Below it, 13 units lower, sits a
        // horizontal row holding an 18-unit clock icon and the time text. Both text views are
        // stored in tvAccount and timeText so setContent can update them later.
        val accountMsgLayout = LinearLayout(context)
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        accountMsgLayout.layoutParams = params
        params.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        params.addRule(CENTER_VERTICAL)
        accountMsgLayout.setPadding(getPx(30), 0, 0, 0)
        accountMsgLayout.orientation = LinearLayout.VERTICAL

        tvAccount = TextView(context)
        val tvAccountParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )

        tvAccount?.layoutParams = tvAccountParams
        tvAccount?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(26).toFloat()
        )
        tvAccount?.setTextColor(-0xcccccd)
        tvAccount?.text = account
        tvAccount?.includeFontPadding = false
        accountMsgLayout.addView(tvAccount)
        val layout = LinearLayout(context)
        val params1 = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        layout.layoutParams = params1
        params1.setMargins(0, getPx(13), 0, 0)
        accountMsgLayout.addView(layout)
        val timeIcon = ImageView(context)
        val iconParam = LinearLayout.LayoutParams(getPx(18), getPx(18))
        iconParam.gravity = Gravity.CENTER_VERTICAL
        timeIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/image/mdkos/normal/select_time.png"),
                getPx(18),
                getPx(18)
            )
        )
        timeIcon.layoutParams = iconParam
        layout.addView(timeIcon)
        timeText = TextView(context)
        val timeTextParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        timeTextParams.gravity = Gravity.CENTER_VERTICAL
        timeTextParams.setMargins(getPx(1), 0, 0, 0)
        timeText?.text = lastLoginTime
        timeText?.setTextColor(-0x666667)
        timeText?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(20).toFloat()
        )
        timeText?.layoutParams = timeTextParams
        // LEFT and TOP share no bits, so this sum equals LEFT or TOP.
        timeText?.gravity = Gravity.LEFT + Gravity.TOP
        timeText?.includeFontPadding = false
        layout.addView(timeText)
        return accountMsgLayout
    }

    /**
     * 设置账号信息
     */
    fun setContent(account: String, lastLoginTime: String, icon: String) {
        // Only the left icon and the two texts change; rightIcon and its click listener stay as
        // constructed.
        ivIcon?.setImageDrawable(
            DrawableUtils.getDrawable(
                context, icon, getPx(50), getPx(50)
            )
        )
        tvAccount?.text = account
        timeText?.text = lastLoginTime
    }

    /**
     * 尺寸缩放
     */
    private fun getPx(value: Int): Int {
        // Converts a design-unit value to pixels for the current screen through the common
        // ScreenUtils.
        return ScreenUtils.getDesignPx(context, value)
    }

}
