/*
 * Builds a bind-account form inside a SimpleLayout: an account field, a masked password field, a
 * right-aligned forgot-password link and a confirm button, stacked vertically, with a background
 * image applied to the parent. getContentView loads this class's entry from SdkConfig's
 * gameResource first, so that setInputGameRes, createForgetPwd and the colour block can read it
 * while the views are built. Both the confirm button and the password field's finish-input
 * callback go through result(), which passes the current account and password text to the listener
 * given to setBindListener. With no listener set, those taps do nothing.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.InputLayout
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

class BindAccountLayout(context: Context) : SimpleLayout(context, false, true, false, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private var mIlAccount: InputLayout? = null
    private var mIlPassword: InputLayout? = null

    private var listener: OnClickListener? = null

    /**
     * Styling strings for this layout, looked up by its fully qualified class name; null when the
     * config has no entry, in which case the input background, clear icon and colour overrides are
     * all skipped.
     */
    private var gameResource: Map<String, String>? = null
    override fun getContentView(): View {
        // This must run before any view is built, because the helpers called below read
        // gameResource.
        gameResource = SdkConfig.getInstance().gameResource[this.javaClass.name]
        val bg: Drawable?
        bg = if (!SdkConfig.getInstance().initConfig.isTemple) {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(
                    context
                )
            )
        } else {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(
                    context
                ) / 1.19f
            )
        }
        // The image goes on the parent rather than on the returned view. If the drawable could not
        // be loaded, the parent keeps its current background.
        bg?.let { this.parent.background = it }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        var layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins are given as getPx values so that spacing scales with the screen.
        layoutParams.apply {
            leftMargin = getPx(40)
            rightMargin = getPx(40)
            topMargin = getPx(10)
            bottomMargin = getPx(40)
        }
        layout.layoutParams = layoutParams

        mIlAccount = InputLayout(context, InputLayout.TYPE_NONE, OSTools.getString("oversea_input_account"))
        mIlAccount!!.setMaxLength(50)
        // The email-address variation gives the account field an email-style keyboard. Input is
        // capped at the 50 characters set just above.
        mIlAccount!!.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        layout.addView(mIlAccount)
        setInputGameRes(mIlAccount!!)

        mIlPassword = InputLayout(context, InputLayout.TYPE_NONE, OSTools.getString("input_password"))
        mIlPassword!!.setMaxLength(50)
        try {
            Tools.createTypeface(context, SdkConfig.getInstance().fontsPath)
        } catch (e: Exception) {
            LogUtils.d("getContentView", e)
        }
        // Finishing input in the password field submits the form the same way the confirm button
        // does.
        mIlPassword!!.setFinishInputListener { _, _, _ ->
            result()
            false
        }
        // This casts the layout params the InputLayout already carries and changes them in place.
        // It only works if they are LinearLayout.LayoutParams; requestLayout then applies the new
        // 20-unit top margin.
        layoutParams = mIlPassword!!.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 20f)
        mIlPassword!!.requestLayout()
        val input = mIlPassword!!.getInput()
        val passwordTransformationMethod = PasswordTransformationMethod.getInstance()
        // The password transformation shows the password as masked characters while getText still
        // returns the real text.
        input.transformationMethod = passwordTransformationMethod
        layout.addView(mIlPassword)
        setInputGameRes(mIlPassword!!)

        layout.addView(createCenterView())

        val button = createConfirmButton()
        layout.addView(button)
        // Colour strings are converted with str2Hex and then toInt. A missing or empty key keeps
        // the widget's default colour, and one cursorColor value is applied to both fields.
        gameResource?.let {
            val confirmColor = it["bindConfirmColor"]
            if (!TextUtils.isEmpty(confirmColor)) {
                button.setTextColor(StringUtils.str2Hex(confirmColor).toInt())
            }
            val cursorColor = it["cursorColor"]
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount!!.setCursorColor(StringUtils.str2Hex(cursorColor).toInt())
                mIlPassword!!.setCursorColor(StringUtils.str2Hex(cursorColor).toInt())
            }
        }
        return layout
    }

    private fun createConfirmButton(): MainStyleButton {
        val btn = MainStyleButton(context)
        var layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getPx(80)
        )
        // The button is getPx(80) tall, fills the width and sits 36 design units below the
        // forgot-password link.
        layoutParams.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context!!, 36f)
        btn.layoutParams = layoutParams
        btn.text = OSTools.getString("bind_confirm")
        btn.setOnClickListener { result() }
        val drawable = DrawableUtils.getDrawable(context, Icon.getIconPath("btn.png"))
        drawable?.let {
            btn.setBackgroundDrawable(it)
        }
        return btn
    }

    private fun createCenterView(): View {
        val forgetPwdTv = createForgetPwd()
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.RIGHT
        forgetPwdTv.layoutParams = layoutParams
        return forgetPwdTv
    }

    /**
     * The text is read when the click happens, so it reflects what is typed at that moment.
     * Nothing is validated here; empty strings go to onBind as they are.
     */
    private fun result() {
        listener?.let {
            val account = mIlAccount!!.getText()
            val password = mIlPassword!!.getText()
            it.onBind(account, password)
        }
    }

    private fun createForgetPwd(): TextView {
        val tv = TextView(context)
        // With 0xFFFFFF as a colour int the alpha byte is zero, so the link's background is fully
        // transparent.
        tv.setBackgroundColor(0xFFFFFF)
        tv.text = OSTools.getString("forget_pwd")
        val pxVer = getPx(15)
        tv.setPadding(0, pxVer, 0, pxVer)
        tv.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(tv.context, 24f).toFloat()
        )
        // The colour from the forgetPwdColor key is used only when both the map and the key exist;
        // otherwise the fixed fallback colour applies.
        val color =
            if (gameResource != null) if (gameResource!!["forgetPwdColor"] != null) StringUtils.str2Hex(gameResource!!["forgetPwdColor"])
                .toInt() else -0xff4d01 else -0xff4d01
        tv.setTextColor(color)
        tv.setOnClickListener {
            listener?.let {
                it.onForgetPwd()
            }
        }
        return tv
    }

    /**
     * Without game resources the inputs keep their own defaults, including no custom background
     * and no clear icon.
     */
    private fun setInputGameRes(layout: InputLayout) {
        if (gameResource == null) {
            return
        }
        val bg = DrawableUtils.getDrawable(context, Icon.getIconPath("input_bg.9.png"))
        bg?.let {
            layout.background = it
        }
        val hintColor = gameResource!!["inputHintColor"]
        if (!TextUtils.isEmpty(hintColor)) {
            layout.setHintColor(StringUtils.str2Hex(hintColor).toInt())
        }
        val textColor = gameResource!!["inputTextColor"]
        if (!TextUtils.isEmpty(textColor)) {
            layout.setTextColor(StringUtils.str2Hex(textColor).toInt())
        }
        val textSize = gameResource!!["inputTextSize"]
        if (!TextUtils.isEmpty(textSize)) {
            // inputTextSize is read as an integer in layout units and converted to pixels with
            // getPx.
            layout.setTextSize(getPx(textSize!!.toInt()))
        }
        layout.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))
    }

    /**
     * Because result() and the link's click handler look up the listener when they run, it can be
     * set or replaced at any time; passing null turns both actions off.
     */
    fun setBindListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * Callbacks for this form: onBind receives the two field texts, and onForgetPwd fires when the
     * forgot-password link is tapped.
     */
    interface OnClickListener {
        fun onBind(username: String, password: String)
        fun onForgetPwd()
    }
}
