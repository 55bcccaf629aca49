/*
 * Builds a centered card in code, with a notice text above a row holding a cancel-style button on
 * the left and a MainStyleButton on the right. The card background is picked by app id. Text
 * colors can be overridden by keys in config_combo.json. A font file chosen by the current
 * language is applied last. Button clicks call leftCallback or rightCallback, which the owner
 * assigns.
 */
package com.torvinor.module.platform.view

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.zxing.view.MainStyleButton
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.torvinor.support.base.getFontParentPath
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class EnsureTwoBtnLayout(
    context: Context?, private val notice: String,
    private val leftBtn: String,
    private val rightBtn: String
) : RelativeLayout(context) {

    /**
     * Both default to no-ops and are read when a click happens, so they can be replaced at any
     * time before the tap.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}

    init {
        init(notice, leftBtn, rightBtn)
    }

    private fun init(notice: String, leftBtn: String, rightBtn: String) {
        val bg = LinearLayout(getContext())
        bg.orientation = LinearLayout.VERTICAL
        bg.setPadding(getPx(40), getPx(70), getPx(40), getPx(52))
        // The 580 design units match the width of the dialog window that hosts this layout.
        val bgParams = LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        bgParams.addRule(CENTER_IN_PARENT)
        // An appId of 1 uses bg.9.png, and any other id uses bg_two.9.png.
        if (InfoModuleHandler.getInstance().appId == 1) {
            bg.background = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg.9.png")
        } else {
            bg.background = DrawableUtils.getNineDrawable(
                getContext(),
                "sdk/image/common/bg_two.9.png"
            )
        }
        bg.setLayoutParams(bgParams)

        val noticeView = TextView(getContext())
        noticeView.gravity = Gravity.CENTER
        noticeView.text = notice
        noticeView.setTextColor(0xFF333333.toInt())
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        bg.addView(noticeView)

        // The notice stays 0xFF333333 unless the config defines notice_color, which is parsed by
        // StringUtils.str2Hex.
        val configMap = Tools.getConfigMapJson(context, "config_combo.json")
        if (configMap.containsKey("notice_color")) {
            noticeView.setTextColor(StringUtils.str2Hex(configMap["notice_color"]).toInt())
        }

        // The vertical card holds the notice first and the button row below it.
        bg.addView(createBottomView(leftBtn, rightBtn))
        addView(bg)
        // This runs after every view is added, so the font is applied to the finished view tree.
        setFont()
    }

    /**
     * Returns a 70-unit-high row that spans the card width, 74 units below the notice, with the
     * two 230-unit buttons at its opposite edges.
     */
    private fun createBottomView(leftBtn: String, rightBtn: String): RelativeLayout {
        val layout = RelativeLayout(context)
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(70))
        layoutParams.topMargin = getPx(74)
        layout.layoutParams = layoutParams

        val left = TextView(context)
        left.layoutParams = LayoutParams(getPx(230), getPx(70))
        left.setTextColor(0xFF00C3FF.toInt())
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        left.gravity = Gravity.CENTER
        left.text = leftBtn
        // If the pressed image is missing, the left button gets only the plain frame. Otherwise it
        // gets a selector built from both frames.
        if (DrawableUtils.getNineDrawable(
                context,
                "sdk/image/common/btn_frame_pressed.9.png"
            ) == null
        ) {
            left.background =
                DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
        } else {
            left.background = DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png"),
                DrawableUtils.getNineDrawable(
                    context,
                    "sdk/image/common/btn_frame_pressed.9.png"
                )
            )
        }
        // stateListAnimator exists only from API 21, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            left.stateListAnimator = null
        }

        layout.addView(left)

        left.setOnClickListener {
            //            取消按钮
            leftCallback()
        }

        val right = MainStyleButton(context)
        val rightParams = LayoutParams(getPx(230), getPx(70))
        rightParams.addRule(ALIGN_PARENT_RIGHT)
        right.layoutParams = rightParams
        right.setText(rightBtn)
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        layout.addView(right)

        right.setOnClickListener {
            rightCallback()
        }

        // The left text color is set to the same default again before the optional cancel_color
        // override. The right button keeps MainStyleButton's own color unless ensure_color is
        // present.
        left.setTextColor(0xFF00C3FF.toInt())
        val configMap = Tools.getConfigMapJson(context, "config_combo.json")
        if (configMap.containsKey("cancel_color")) {
            left.setTextColor(StringUtils.str2Hex(configMap["cancel_color"]).toInt())
        }

        if (configMap.containsKey("ensure_color")) {
            right.setTextColor(StringUtils.str2Hex(configMap["ensure_color"]).toInt())
        }

        return layout
    }

    /**
     * All sizes in this class are design units converted by ScreenUtils.getDesignPx.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    /**
     * The font path is the font parent path plus the current language plus ".ttf". Any exception
     * is logged, and the views keep their default typeface.
     */
    private fun setFont() {
        try {
            com.landaRen.support.utils.Tools.applyFont(
                this,
                getFontParentPath(context) + InfoModuleHandler.getInstance().language + ".ttf",
                com.landaRen.support.utils.Tools.createTypeface(
                    context,
                    getFontParentPath(context) + InfoModuleHandler.getInstance().language + ".ttf"
                )
            )
        } catch (e: Exception) {
            ComboLog.d("platform set font error", e)
        }
    }

}
