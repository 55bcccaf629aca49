/*
 * Builds the phone-verification screen: a background image, a notice, a prefix line, the current
 * account's area code and number, a six-character code input and a "next" button, stacked in one
 * vertical column with margins. getContentView creates these views and stores the code input and
 * the button in fields, so setMainStyleListener and the input calls in startTiming are skipped
 * until it has run. Colors, line color and input styling come from game resources held by
 * SdkConfig, with fixed fallbacks when a key is missing. Taps on the code text and editor actions
 * on the input are forwarded to the action field, which the caller must set.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.view.WordWrapTextView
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

/**
 * skipEnabled is passed straight through to SimpleLayout, together with the fixed false, true and
 * WRAP_CONTENT arguments.
 */
class VerifyPhoneLayout constructor(context: Context, skipEnabled: Boolean)
    : SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, skipEnabled) {

    /**
     * Assigned in getContentView and null before that, so every use here null-checks it.
     */
    var sendCaptchaInput: InputLayout? = null
    var btMainStyle: MainStyleButton? = null
    /**
     * Typed as BindEmailLayout.Action; the code input's callbacks call its sendCode and
     * inputFinish, and do nothing while it is null.
     */
    var action: BindEmailLayout.Action? = null

    /**
     * The listener is attached only if the button already exists, so a call made before
     * getContentView is silently dropped.
     */
    fun setMainStyleListener(onClickListener: View.OnClickListener) {
        if (btMainStyle != null) {
            btMainStyle!!.setOnClickListener(onClickListener)
        }
    }

    /**
     * Focuses the code input, starts its countdown with colors from this class's resources, then
     * hides the keyboard; context must be an Activity, because the cast throws otherwise.
     */
    fun startTiming() {
        if (sendCaptchaInput != null) {
            sendCaptchaInput!!.requestFocus()
        }
        val gameResources = SdkConfig.getInstance().getCurrentGameResource(
            VerifyPhoneLayout::class.java.name
        )
        // A missing key leaves the color at 0, and that 0 is passed on to startTiming unchanged.
        var codeShowColor = 0
        var codeTimeColor = 0
        if (gameResources.containsKey("codeShowColor")) {
            codeShowColor = StringUtils.str2Hex(gameResources["codeShowColor"]).toInt()
        }
        if (gameResources.containsKey("codeTimeColor")) {
            codeTimeColor = StringUtils.str2Hex(gameResources["codeTimeColor"]).toInt()
        }
        // The arguments go in the order time color, then show color, which is the reverse of the
        // order they were read above.
        sendCaptchaInput?.startTiming(codeTimeColor, codeShowColor)
        // The keyboard is hidden even when the input is null and nothing was focused.
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Sets the parent background first and then builds the column; the order of the addView calls
     * fixes the order from top to bottom.
     */
    override fun getContentView(vararg args: Any): View {
        var background: Drawable? = null
        // In temple mode a different image is used, with its height set to the layout height
        // divided by 1.19; for example, a layout 1190 px tall gives a 1000 px tall background.
        if (!SdkConfig.getInstance().initConfig.isTemple) {
            background = DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("bg.png"),
                    ScreenUtils.getLayoutWidth(context).toFloat(),
                    ScreenUtils.getLayoutHeight(context).toFloat()
            )
        } else {
            background = DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("height_460.png"),
                    ScreenUtils.getLayoutWidth(context).toFloat(),
                    ScreenUtils.getLayoutHeight(context) / 1.19f
            )
        }
        // If the image cannot be loaded, the parent keeps whatever background it already has.
        if (background != null) {
            parent.background = background
        }
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        val containerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // Margins are given in getPx units: 40 on the sides and at the bottom, 10 at the top.
        containerParams.leftMargin = getPx(40)
        containerParams.rightMargin = getPx(40)
        containerParams.topMargin = getPx(10)
        containerParams.bottomMargin = getPx(40)
        container.layoutParams = containerParams

        container.addView(createTips())
        container.addView(createTipsPhoneNumView())
        container.addView(createPhoneNumView())
        // The fields are assigned here so that later calls reach the same instances that were
        // added to the container.
        sendCaptchaInput = createSendCaptchaInput()
        container.addView(sendCaptchaInput)
        btMainStyle = createVerifyButton()
        container.addView(btMainStyle)
        return container
    }

    private fun createTips(): TextView {
        val tips = WordWrapTextView(context)
        tips.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // javaClass.name is the runtime class name, so a subclass would read its own resource set
        // rather than VerifyPhoneLayout's.
        val gameResources = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        var noticeColor = -10066330
        // isEmpty is true both for a missing key (null) and for an empty string, so either case
        // keeps the fallback color.
        if (!TextUtils.isEmpty(gameResources["noticeColor"])) {
            noticeColor = StringUtils.str2Hex(gameResources["noticeColor"]).toInt()
        }
        tips.setTextColor(noticeColor)
        // The size is getPx of Text.SIZE_24, applied as raw pixels.
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tips.text = OSTools.getString("suggest_verify_phone")
        return tips
    }

    private fun createTipsPhoneNumView(): TextView {
        val tvNum = TextView(getContext())
        val numParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        numParams.topMargin = getPx(25)
        tvNum.layoutParams = numParams
        tvNum.setTextColor(-6710887)
        tvNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvNum.text = OSTools.getString("tips_prefix_verify_mobile")
        return tvNum
    }

    private fun createPhoneNumView(): TextView {
        val tvNum = TextView(getContext())
        val numParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // This view sits 6 getPx units below the prefix line; both views use the same fixed color
        // and size.
        numParams.topMargin = getPx(6)
        tvNum.layoutParams = numParams
        tvNum.setTextColor(-6710887)
        tvNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        val config = SdkConfig.getInstance()
        val mobileAccount = config.getCurrentAccount()
        // With no current account, the view stays blank but is still added to the column.
        if (mobileAccount != null) {
            // Area code 44 with mobile 5550100 gives "(+44)  5550100", with two spaces after the
            // bracket.
            tvNum.text = ("(+${mobileAccount.areaCode})  ${mobileAccount.mobile}")
        }
        return tvNum
    }

    private fun createSendCaptchaInput(): InputLayout {
        val captchaView: InputLayout = InputLayout(
            context,
            InputLayout.TYPE_CODE
            , OSTools.getString("input_mail_capture")
        )
        captchaView.setMaxLength(6)
        // Casts the params InputLayout already holds; if they are not LinearLayout.LayoutParams,
        // this throws ClassCastException.
        val params: LinearLayout.LayoutParams = captchaView.layoutParams as LinearLayout.LayoutParams
        // This is the platform's own ScreenUtils.getDesignPx, not the support ScreenUtils imported
        // at the top.
        params.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 40f)
        // This is the default code-text color; a non-empty codeShowColor in the shared "all"
        // resources overrides it below.
        captchaView.tvCode
            .setTextColor(-16727041)
        // Reads the shared "all" resource set, not the set for this class that the other methods
        // use.
        val commonResource = SdkConfig.getInstance().getCurrentGameResource("all")
        if (!TextUtils.isEmpty(commonResource["codeShowColor"])) {
            captchaView.tvCode.setTextColor(StringUtils.str2Hex(commonResource["codeShowColor"]).toInt())
        }
        captchaView.tvCode.isClickable = true
        captchaView.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (action != null) {
                    action!!.sendCode()
                }
            }
        })
        val gameResources = SdkConfig.getInstance().getCurrentGameResource(
            VerifyPhoneLayout::class.java.getName()
        )
        var lineColor: String? = null
        if (!TextUtils.isEmpty(gameResources["lineColor"])) {
            lineColor = gameResources["lineColor"]
        }
        // The divider color changes only when lineColor is non-empty; otherwise InputLayout keeps
        // its own color.
        if (!TextUtils.isEmpty(lineColor)) {
            captchaView.setIntervalViewColor(StringUtils.str2Hex(lineColor).toInt())
        }
        // Styling is applied after the listeners are set up, and requestLayout then makes the new
        // sizes and background take part in the next measure pass.
        setInputGameRes(captchaView)
        captchaView.requestLayout()
        captchaView.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (action != null) {
                    action!!.inputFinish(captchaView.text)
                }
                // Returning false marks the editor action as not consumed, so the default handling
                // still runs after inputFinish.
                return false
            }
        })
        return captchaView
    }

    /**
     * Returns early if there is no resource set for this class. The input_bg.9.png background is
     * applied only if it loads. Each color or size is applied only when its key is non-empty. The
     * clear icon is always set once the early return is passed.
     */
    private fun setInputGameRes(input: InputLayout) {
        val allSubGameResource = SdkConfig.getInstance().getCurrentGameResource(
            VerifyPhoneLayout::class.java.name
        )
        if (allSubGameResource == null) {
            return
        }
        var drawable = DrawableUtils.getDrawable(context, Icon.getIconPath("input_bg.9.png"))
        //配置了背景图
        if (drawable != null) {
            input.background = drawable
        }
        if (!TextUtils.isEmpty(allSubGameResource["inputHintColor"])) {
            input.setHintColor(StringUtils.str2Hex(allSubGameResource["inputHintColor"]).toInt())
        }
        if (!TextUtils.isEmpty(allSubGameResource["inputTextColor"])) {
            input.setTextColor(StringUtils.str2Hex(allSubGameResource["inputTextColor"]).toInt())
        }
        if (!TextUtils.isEmpty(allSubGameResource["inputTextSize"])) {
            // inputTextSize must be an integer string: "28" becomes getPx(28), while "14.5" makes
            // parseInt throw NumberFormatException.
            val textSize = allSubGameResource["inputTextSize"]!!
            input.setTextSize(getPx(Integer.parseInt(textSize)))
        }

        input.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))
    }


    /**
     * A full-width button, 80 design px tall and 50 getPx units below the input, labelled with the
     * "next" string.
     */
    private fun createVerifyButton(): MainStyleButton {
        val button: MainStyleButton = MainStyleButton(getContext())
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT
            , ScreenUtils.getDesignPx(context, 80f))
        params.topMargin = getPx(50)
        button.layoutParams = params
        button.setText(OSTools.getString("next"))
        return button
    }

    /**
     * The callbacks this screen's input could report: a tap on the send-code text, and the entered
     * code when editing finishes.
     */
    interface Action {
        fun sendCode()

        fun inputFinish(code: String)
    }

}
