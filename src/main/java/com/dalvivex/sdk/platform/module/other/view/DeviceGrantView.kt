/*
 * Builds a verification screen with a notice, two tip lines naming the verification target, a code
 * input with a send-code link, a next button and, when asked for, a link to switch method.
 * getContentView adds these views in that order and keeps the input and the button in fields, so
 * startTiming and setMainStyleListener only take effect after it has run. Colors, text size and
 * backgrounds come from the current game resource map, with fixed fallbacks when a key is empty.
 * Taps and input completion go to the action field and are dropped while it is null.
 */
package com.dalvivex.sdk.platform.module.other.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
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
 * The question icon and its 30 by 30 size go to SimpleLayout together with way and switchable; the
 * content itself reads the way and the switch flag from the args of getContentView.
 */
class DeviceGrantView(
    context: Context,
    way: String,
    switchable: Boolean
) : SimpleLayout(
    context, false,
    Icon.getIconPath("sdk/image/mdkos/normal/pay_question.png"),
    30, 30,
    way, switchable
) {

    /**
     * Null until getContentView has run, so startTiming does nothing before the layout is built.
     */
    var sendCaptchaInput: InputLayout? = null

    /**
     * 主要样式按钮
     */
    var btMainStyle: MainStyleButton? = null

    /**
     * Expects args[0] to be the verification way, whose toString is matched against Way_BindMobile
     * and Way_Email, and args[1] to be the switch flag.
     */
    override fun getContentView(vararg args: Any?): View {
        //设置背景图
        val drawable: Drawable?
        if (!SdkConfig.getInstance().initConfig.isTemple) {
            drawable = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(
                    context
                ),
                ScreenUtils.getLayoutHeight(context))
        } else {
            // Template configs use a shorter background: the height is divided by 1.19, so a
            // layout height of 1190 px gives a drawable of 1000 px.
            drawable = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(
                    context
                ),
                ScreenUtils.getLayoutHeight(context)/1.19f
            )
        }
        // If no drawable could be loaded, the parent keeps the background it already has.
        if (drawable != null) {
            parent.background = drawable
        }


        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val rootLp =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Margins are in design px, converted for the current screen, so the spacing scales with
        // the layout.
        rootLp.leftMargin = ScreenUtils.getDesignPx(context, 40f)
        rootLp.rightMargin = ScreenUtils.getDesignPx(context, 40f)
        rootLp.topMargin = ScreenUtils.getDesignPx(context, 10f)
        rootLp.bottomMargin = ScreenUtils.getDesignPx(context, 40f)
        linearLayout.layoutParams = rootLp

        linearLayout.addView(createNoticeLayout())

        linearLayout.addView(createTipsLine1(args[0].toString()))
        linearLayout.addView(createTipsLine2(args[0].toString()))

        // Kept in the field so startTiming can later focus it and start its countdown.
        sendCaptchaInput = createSendCaptchaInput()
        linearLayout.addView(sendCaptchaInput)

        btMainStyle = createGrantButton()
        linearLayout.addView(btMainStyle)

        // The other-way link is added only when args[1] is a Boolean equal to true; any other type
        // hides it.
        if ((args[1]) is Boolean && args[1] as Boolean) {
            linearLayout.addView(createOtherWay())
        }
        return linearLayout
    }

    /**
     * Focuses the code input, starts its countdown with colors from this class's resource map,
     * then hides the keyboard. A missing codeTimeColor or codeShowColor key passes 0 as that
     * color. The context must be an Activity, or the cast before hideKeyboard throws.
     */
    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        var showColor = 0
        if (currentGameResource.containsKey("codeShowColor")) {
            showColor = StringUtils.str2Hex(currentGameResource["codeShowColor"]).toInt()
        }
        var timeColor = 0
        if (currentGameResource.containsKey("codeTimeColor")) {
            timeColor = StringUtils.str2Hex(currentGameResource["codeTimeColor"]).toInt()
        }
        sendCaptchaInput?.startTiming(timeColor, showColor)
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Listeners read this field at tap time, so it can be set after the view has been built.
     */
    var action: Action? = null

    /**
     * Has effect only after getContentView has created the button; before that the call is
     * dropped.
     */
    fun setMainStyleListener(listener: OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    /**
     * Word-wrapping notice text; the noticeColor key overrides the fixed grey when it is present
     * and not empty.
     */
    private fun createNoticeLayout(): TextView {

        val noticeTv: TextView = WordWrapTextView(
            context
        )
        noticeTv.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        noticeTv.setTextColor(
            if (!TextUtils.isEmpty(currentGameResource["noticeColor"])) StringUtils.str2Hex(
                currentGameResource["noticeColor"]
            ).toInt() else Color.parseColor(
                "#666666"
            )
        )

        noticeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat())
        noticeTv.text = OSTools.getString("suggest_device_grant")

        return noticeTv
    }

    /**
     * Picks the prefix key by way: Way_BindMobile gives the mobile prefix and Way_Email the email
     * prefix, while any other way passes an empty string as the key.
     */
    private fun createTipsLine1(way: String): TextView {
        val tipsLine1 = TextView(
            context
        )
        val line1Lp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        line1Lp.topMargin = ScreenUtils.getDesignPx(context, 30f)
        tipsLine1.layoutParams = line1Lp

        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        tipsLine1.setTextColor(
            if (!TextUtils.isEmpty(currentGameResource["tipColor"])) StringUtils.str2Hex(
                currentGameResource["tipColor"]
            ).toInt() else Color.parseColor(
                "#999999"
            )
        )

        tipsLine1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat())
        tipsLine1.text = OSTools.getString(
            if (TextUtils.equals(way, "Way_BindMobile"))
                "tips_prefix_verify_mobile" else if (TextUtils.equals(way, "Way_Email")) "tips_prefix_verify_email" else ""
        )

        return tipsLine1
    }

    /**
     * Shows the verification target from tempAccount. For Way_BindMobile, areaCode 1 and mobile
     * 123456 give "(+1)  123456" with two spaces. Way_Email shows the email, and other ways show
     * nothing. With no tempAccount, the text is never set.
     */
    private fun createTipsLine2(way: String): TextView {
        val tipsLine2 = TextView(
            context
        )
        val line2Lp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        line2Lp.topMargin = ScreenUtils.getDesignPx(context, 6f)
        tipsLine2.layoutParams = line2Lp

        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        tipsLine2.setTextColor(
            if (!TextUtils.isEmpty(currentGameResource["tipColor"])) StringUtils.str2Hex(
                currentGameResource["tipColor"]
            ).toInt() else Color.parseColor(
                "#999999"
            )
        )

        tipsLine2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat())

        val account = SdkConfig.getInstance().tempAccount
        if (account != null) {
            tipsLine2.text =
                if (TextUtils.equals(way, "Way_BindMobile")) "(+" + account.areaCode + ")" + "  " + account.mobile else if (TextUtils.equals(
                        way, "Way_Email"
                    )
                ) account.email else ""
        }


        return tipsLine2
    }

    /**
     * Builds the code input, capped at 6 characters, with a clickable send-code text.
     */
    private fun createSendCaptchaInput(): InputLayout {

        val sendCaptchaInput =
            InputLayout(context, InputLayout.TYPE_CODE, OSTools.getString("input_mail_capture"))
        sendCaptchaInput.setMaxLength(6)

        // Changes the params InputLayout already holds in place, so those params must be
        // LinearLayout params.
        val inputParams = sendCaptchaInput.layoutParams as LinearLayout.LayoutParams
        inputParams.topMargin = ScreenUtils.getDesignPx(context, 40f)

        // A fixed code color is set first, so a configured codeShowColor can replace it.
        sendCaptchaInput.tvCode?.setTextColor(Color.parseColor("#00C3FF"))

        // Code and line colors are read from the shared "all" map, not from this class's map.
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource("all")
        //如果游戏有配置颜色，则替换
        if (!TextUtils.isEmpty(currentGameResource["codeShowColor"])) {
            sendCaptchaInput.tvCode
                ?.setTextColor(StringUtils.str2Hex(currentGameResource["codeShowColor"]).toInt())
        }

        sendCaptchaInput.tvCode?.setClickable(true)

        // Tapping the code text asks the action to send a code.
        sendCaptchaInput.setCodeClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                action?.sendCode()
            }
        })

        if (!TextUtils.isEmpty(currentGameResource["lineColor"])) {
            sendCaptchaInput.setIntervalViewColor(StringUtils.str2Hex(currentGameResource["lineColor"]).toInt())
        }
        // Then applies this class's map to the input's background, hint color, text color, text
        // size and clear icon.
        setInputGameRes(sendCaptchaInput)
        // Re-measures after the top margin was changed through the params reference.
        sendCaptchaInput.requestLayout()
        sendCaptchaInput.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                action?.inputFinish(sendCaptchaInput.text)
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after inputFinish.
                return false
            }
        })

        return sendCaptchaInput
    }

    /**
     * Each setter dereferences inputLayout with !!, so it must be non-null whenever the resource
     * map is non-null. inputTextSize must be a whole-number string, because it is parsed with
     * toInt before getPx.
     */
    private fun setInputGameRes(
        inputLayout: InputLayout?
    ) {
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(
            this.javaClass.name
        )
        if (currentGameResource != null) {

            val bgDrawable = DrawableUtils.getDrawable(
                context, Icon.getIconPath("input_bg.9.png")
            )
            if (bgDrawable != null) {
                inputLayout!!.background = bgDrawable
            }

            val hintStr = currentGameResource["inputHintColor"]
            if (!TextUtils.isEmpty(hintStr)) {
                inputLayout!!.setHintColor(StringUtils.str2Hex(hintStr).toInt())
            }

            val textStr = currentGameResource["inputTextColor"]
            if (!TextUtils.isEmpty(textStr)) {
                inputLayout!!.setTextColor(StringUtils.str2Hex(textStr).toInt())
            }
            val textSize = currentGameResource["inputTextSize"]
            if (!TextUtils.isEmpty(textSize)) {
                inputLayout!!.setTextSize(getPx(textSize!!.toInt()))
            }

            inputLayout!!.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))

        }
    }

    /**
     * Builds the button 80 design px high; its click listener comes only from
     * setMainStyleListener.
     */
    private fun createGrantButton(): MainStyleButton {

        val bt = MainStyleButton(context)
        val btLp =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f))
        btLp.topMargin = getPx(50)
        bt.layoutParams = btLp
        bt.text = OSTools.getString("next")


        return bt
    }

    /**
     * Centered link that asks the action to switch the verification method; otherWayColor
     * overrides the fixed fallback color.
     */
    private fun createOtherWay() =
        TextView(
            context
        ).apply {
            val tvLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            tvLp.topMargin = ScreenUtils.getDesignPx(context, 40f)
            layoutParams = tvLp

            // The qualified this is needed because inside apply, this is the TextView, and its
            // class name would select a different resource map.
            val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this@DeviceGrantView.javaClass.name)
            setTextColor(
                if (TextUtils.isEmpty(currentGameResource["otherWayColor"])) Color.parseColor(
                    "#00C3FF"
                ) else
                    StringUtils.str2Hex(currentGameResource["otherWayColor"]).toInt()
            )

            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat())


            isClickable = true
            text = OSTools.getString("other_way_verification")
            gravity = Gravity.CENTER_HORIZONTAL
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    action?.switch()
                }
            })
        }

    /**
     * Callbacks for the host: sendCode comes from the code text, inputFinish carries the input's
     * text on an editor action, and switch comes from the other-way link.
     */
    interface Action {
        fun sendCode()

        fun inputFinish(content: String?)

        fun switch()
    }
}
