/*
 * Builds a centered card that offers a choice between registering a new account and going on with
 * an existing one: a notice line, a main-style register button and a plain text button below it.
 * getContentView loads the game resource map into resource before creating the children, and each
 * child reads its color override from that map, falling back to a fixed default. Clicks on the two
 * buttons are forwarded to the listener given through setOnBindClickListener and are dropped while
 * it is null. When SdkConfig holds a font path, the font is applied after the children are built.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

/**
 * desc   : 绑定选择注册还是绑定
 */
class BindSelectLayout constructor(context: Context) :
    SimpleLayout(context, false, false, false, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * Filled at the start of getContentView; the create helpers read it, so they must run after
     * that assignment.
     */
    private var resource: Map<String, String>? = null
    /**
     * Set through setOnBindClickListener; it may be null, in which case clicks do nothing.
     */
    private var listener: BindSelectLayout.OnClickListener? = null
    /**
     * Builds the card with its own background and a fixed width of 680 scaled pixels, centered in
     * a RelativeLayout parent, then adds the notice, register button and text button in that
     * order.
     */
    override fun getContentView(): View {
        resource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(
            getPx(40),
            getPx(14), getPx(40), getPx(25)
        )
        val params =
            RelativeLayout.LayoutParams(getPx(680), ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        val background: Drawable?
        background = if (!SdkConfig.getInstance().initConfig.isTemple) {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(context).toFloat(),
                ScreenUtils.getLayoutHeight(context).toFloat()
            )
        } else {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(context).toFloat(),
                ScreenUtils.getLayoutHeight(context) / 1.19f
            )
        }
        if (background != null) {
            content.background = background
        }
        content.layoutParams = params
        content.addView(createTipsTextView())
        content.addView(createRegisterButton())
        content.addView(createBindTextButton())
        // Any exception from loading or applying the font is printed and ignored, so the card
        // still appears with the default typeface.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(
                    this,
                    SdkConfig.getInstance().fontsPath,
                    Tools.createTypeface(
                        context,
                        SdkConfig.getInstance().fontsPath
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return content
    }

    private fun createTipsTextView(): TextView {
        val tips = TextView(context)
        tips.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24) * 1f)
        // Default color, replaced when tipsTextColor is non-empty in the resource map.
        var tipsTextColor = -0xcccccd
        if (resource != null) {
            if (!TextUtils.isEmpty(resource!!["tipsTextColor"])) {
                tipsTextColor = StringUtils.str2Hex(resource!!["tipsTextColor"]).toInt()
            }
        }
        tips.setTextColor(tipsTextColor)
        tips.text = OSTools.getString("guest_bind_phone_notice")
        // Removes the extra font padding so the notice sits closer to the card's top padding.
        tips.includeFontPadding = false
        return tips
    }

    private fun createRegisterButton(): MainStyleButton {
        val button =
            MainStyleButton(context)
        val buttonParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 80F)
        )
        // Sizes use the common ScreenUtils design-pixel conversion: 80 high with a 39 top gap.
        buttonParams.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 39F)
        button.setLayoutParams(buttonParams)
        button.setText(OSTools.getString("register_new_account"))
        button.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener!!.onRegister()
            }
        })
        // registerTextColor overrides the button's own text color only when it is present and
        // non-empty.
        if (resource != null) {
            if (!TextUtils.isEmpty(resource!!["registerTextColor"])) {
                button.setTextColor(StringUtils.str2Hex(resource!!["registerTextColor"]).toInt())
            }
        }
        return button
    }

    private fun createBindTextButton(): TextView {

        val bindTextButton = TextView(context)
        val bindTextButtonParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // The 15-pixel padding enlarges the touch area of the text button beyond its text.
        val padding: Int = getPx(15)
        bindTextButton.setPadding(padding, padding, padding, padding)
        bindTextButtonParams.topMargin = getPx(26)
        // Layout gravity centers the button horizontally in the vertical card, while setGravity
        // centers the text inside it.
        bindTextButtonParams.gravity = Gravity.CENTER
        bindTextButton.setLayoutParams(bindTextButtonParams)
        bindTextButton.setGravity(Gravity.CENTER)
        bindTextButton.setText(OSTools.getString("existing_account"))
        bindTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24) * 1f)
        bindTextButton.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener!!.onBind()
            }
        })
        // Default link color, replaced by bottomColor when that key is non-empty.
        var bindTextButtonColor = 0xFF00B2FF.toInt()
        if (resource != null) {
            if (!TextUtils.isEmpty(resource!!["bottomColor"])) {
                bindTextButtonColor = StringUtils.str2Hex(resource!!["bottomColor"]).toInt()
            }
        }
        bindTextButton.setTextColor(bindTextButtonColor)
        return bindTextButton
    }

    /**
     * Passing null clears the listener, after which both clicks are ignored.
     */
    fun setOnBindClickListener(listener: BindSelectLayout.OnClickListener?) {
        this.listener = listener
    }

    /**
     * onRegister is called by the register button and onBind by the text button beneath it.
     */
    interface OnClickListener {
        fun onRegister()
        fun onBind()
    }

}
