/*
 * Builds the email-binding screen: a notice line, an email field, a verification-code field with a
 * send-code trigger, and a main bind button, stacked vertically inside the layout supplied by
 * SimpleLayout. The code field's trigger and the email field's editor action are routed to the
 * Action held in the action property, while the bind button's listener comes from
 * setMainStyleListener. Colors, sizes and input backgrounds are read from the game resource map in
 * SdkConfig, and each falls back to a fixed default when its key is empty or missing. The input
 * and button properties stay null until getContentView has built them, so startTiming and
 * setMainStyleListener only take effect after that.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.InputLayout
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

class BindEmailLayout(context: Context, skipEnabled: Boolean) :
    SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, skipEnabled) {

    var emailInput: InputLayout? = null
    var sendCaptchaInput: InputLayout? = null

    var tvBind: TextView? = null
    /**
     * Receives code-send and input-finish events; while it is null, both events are dropped.
     */
    var action: Action? = null
    var btMainStyle : MainStyleButton? = null
    /**
     * Uses a safe call, so a listener passed before getContentView has created the button is lost
     * rather than stored for later.
     */
    fun setMainStyleListener(listener : View.OnClickListener){
        btMainStyle?.setOnClickListener(listener)
    }

    /**
     * Implemented by the owner of this layout: sendCode fires when the code trigger is clicked,
     * and inputFinish gets the email field's current text on an editor action.
     */
    interface Action {
        fun sendCode()
        fun inputFinish(text: String)
    }

    /**
     * Moves focus to the code field, starts its countdown and hides the keyboard; context must be
     * an Activity, or the cast throws ClassCastException.
     */
    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A missing codeShowColor or codeTimeColor key yields 0, which is passed to startTiming as
        // the color value.
        val CODE_SEND_FINISH_TEXT_COLOR = if (gameResource.containsKey("codeShowColor")) {
            StringUtils.str2Hex(gameResource["codeShowColor"]).toInt()
        } else {
            0
        }
        val CODE_SEND_TIMING_TEXT_COLOR = if (gameResource.containsKey("codeTimeColor")) {
            StringUtils.str2Hex(gameResource["codeTimeColor"]).toInt()
        } else {
            0
        }
        // The timing color goes first and the finish color second, which is the reverse of the
        // order the two values are read above.
        sendCaptchaInput?.startTiming(CODE_SEND_TIMING_TEXT_COLOR, CODE_SEND_FINISH_TEXT_COLOR)
        Tools.hideKeyboard(context as Activity)
    }


    /**
     * Called by SimpleLayout to supply the body. It also sets the background of parent and assigns
     * emailInput, sendCaptchaInput and btMainStyle, which other methods read through safe calls.
     */
    override fun getContentView(vararg exts: Any?): View? {
        val drawableFullScreen: Drawable?
        drawableFullScreen = if (!SdkConfig.getInstance().initConfig.isTemple) {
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
        // If the drawable cannot be loaded, parent keeps whatever background it already had.
        if (drawableFullScreen != null) {
            parent.setBackground(drawableFullScreen)
        }
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val contentParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentParams.leftMargin = getPx(40)
        contentParams.rightMargin = getPx(40)
        contentParams.topMargin = getPx(10)
        contentParams.bottomMargin = getPx(40)
        content.layoutParams = contentParams


        // Children are added in display order: notice, email, code, button.
        content.addView(createTips())
        emailInput = createEmailInput()
        content.addView(emailInput)
        sendCaptchaInput = createSendCaptchaInput()
        content.addView(sendCaptchaInput)
        btMainStyle = createBindButton()
        content.addView(btMainStyle)
        return content
    }


    /**
     * The button is full width and 80 design pixels high, with a 40-pixel top gap from the code
     * field.
     */
    private fun createBindButton(): MainStyleButton {
        val buttonBind = MainStyleButton(context)
        val params =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80F))
        params.topMargin = getPx(40)
        buttonBind.layoutParams = params
        buttonBind.setText(OSTools.getString("bind_email_oversea"));
        return buttonBind
    }

    private fun createSendCaptchaInput(): InputLayout {
        // Code entry is capped at 6 characters.
        val sendCaptchaInput = InputLayout(context, InputLayout.TYPE_CODE, OSTools.getString("input_mail_capture"));
        sendCaptchaInput.setMaxLength(6)
        // Casts the params that InputLayout already carries and edits them in place, so no new
        // params object is assigned.
        val params =
            sendCaptchaInput.layoutParams as LinearLayout.LayoutParams
        params.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 20F)

        // A fixed default color is set first so the trigger is colored even when codeShowColor is
        // absent; a non-empty value overrides it.
        sendCaptchaInput.getTvCode().setTextColor(-0xff3c01)
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        if (!TextUtils.isEmpty(gameResource["codeShowColor"])) {
            sendCaptchaInput.getTvCode().setTextColor(
                StringUtils.str2Hex(
                    gameResource["codeShowColor"]
                ).toInt()
            )
        }
        sendCaptchaInput.getTvCode().setClickable(true)
        sendCaptchaInput.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The click is ignored while action is null.
                if (action != null) action!!.sendCode()
            }
        })

        val lineColor = SdkConfig.getInstance().getCurrentGameResource(
            javaClass.name
        )["lineColor"]
        if (!TextUtils.isEmpty(lineColor)) {
            sendCaptchaInput.setIntervalViewColor(StringUtils.str2Hex(lineColor).toInt())
        }

        // Applied after the per-field settings above, so the shared background, hint and text
        // styling is layered on top of them.
        setInputGameRes(sendCaptchaInput)
        sendCaptchaInput.requestLayout()
        return sendCaptchaInput
    }

    private fun createEmailInput(): InputLayout {
        val inputString = OSTools.getString("input_email")
        val emailInput =
            InputLayout(context, InputLayout.TYPE_NONE, inputString)
        // The email-address variation makes the soft keyboard offer an email layout; entry is
        // capped at 50 characters.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        emailInput.setMaxLength(50)
        val params = emailInput.layoutParams as LinearLayout.LayoutParams
        params.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 40F)
        emailInput.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                if (action != null) action!!.inputFinish(
                    emailInput.getText()
                )
                // Returning false leaves the event unconsumed, so the default handling of the
                // editor action still runs after inputFinish.
                return false
            }
        })
        setInputGameRes(emailInput)
        emailInput.requestLayout()
        return emailInput
    }

    private fun createTips(): TextView {
        val tips = TextView(context)
        val tipsParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tips.layoutParams = tipsParams

        // 默认为灰色
        var tipsTextColor = -0x99999a
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(
            javaClass.name
        )
        // noticeColor replaces the default color only when it is non-empty.
        if (!TextUtils.isEmpty(gameResource["noticeColor"])) {
            tipsTextColor = StringUtils.str2Hex(gameResource["noticeColor"]).toInt()
        }
        tips.setTextColor(tipsTextColor)
        // The size is given in raw pixels, already scaled by getPx.
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24) * 1f)
        tips.text = OSTools.getString("suggest_bind_email")
        return tips
    }

    /**
     * Styles one input field from the game resource map. Nothing is changed when the map is null;
     * otherwise the clear icon is always set.
     */
    private fun setInputGameRes(inputLayout: InputLayout) {
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        if (gameResource != null) {
            // 样式
            val inputBg = DrawableUtils.getDrawable(context, Icon.getIconPath("input_bg.9.png"))
            // A missing nine-patch leaves the field's existing background in place.
            if (inputBg != null) {
                inputLayout.background = inputBg
            }
            // 提示字体颜色
            val hintColor = gameResource["inputHintColor"]
            if (!TextUtils.isEmpty(hintColor)) {
                inputLayout.setHintColor(StringUtils.str2Hex(hintColor).toInt())
            }
            val textColor = gameResource["inputTextColor"]
            if (!TextUtils.isEmpty(textColor)) {
                inputLayout.setTextColor(StringUtils.str2Hex(textColor).toInt())
            }
            val textSize = gameResource["inputTextSize"]
            if (!TextUtils.isEmpty(textSize)) {
                // inputTextSize must hold a plain integer; any other non-empty value makes toInt
                // throw NumberFormatException.
                inputLayout.setTextSize(getPx(textSize!!.toInt()))
            }

            // 删除图标
            inputLayout.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))
        }
    }
}
