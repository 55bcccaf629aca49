/*
 * Builds the whole prompt in code in its constructor: a dimmed full-screen backdrop with a centred
 * white panel, a link row, an optional ad block and two buttons. Every clickable piece only
 * forwards to the ActionListener given later to setActionListener, so clicks before that are
 * dropped. The ad checkbox is the one piece of state kept after construction.
 */
package com.torvinor.module.ua.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.module.ua.entity.AgreementInfoEntity

/**
 * The agreement prompt: text, links to the user agreement ("1") and the privacy policy ("2"), the
 * ad agreement with its page ("3") and a choice when adContent is given, and refuse and agree.
 * Texts come from config_ua.json (UserAgreementHandler.gameResource); type is the game's name.
 */
class UserAgreementLayout(
    activity: Activity,
    type: String?,
    isMajorUpdate: Boolean,
    adContent: String?,
    adTitle: String?,
    adUserStatus: String?,
    isFirst: Boolean
) : FrameLayout(activity) {

    interface ActionListener {
        fun onJump(type: String)

        fun onAgree(adUserStatus: String?)

        fun onRefuse(adUserStatus: String?)
    }

    private var listener: ActionListener? = null
    private val res = UserAgreementHandler.instance.gameResource
    /**
     * One padding unit of 16 dp in pixels. For example, a density of 3 gives 48 px, which is used
     * as the panel padding, halved around texts and doubled as the side margins.
     */
    private val pad = (16 * resources.displayMetrics.density).toInt()
    private var adChoice: CheckBox? = null

    init {
        setBackgroundColor(0x99000000.toInt())
        val panel = LinearLayout(activity)
        panel.orientation = LinearLayout.VERTICAL
        panel.setPadding(pad, pad, pad, pad)
        panel.setBackgroundColor(Color.WHITE)
        addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            setMargins(pad * 2, 0, pad * 2, 0)
        })
        panel.addView(text(res["title"], Color.BLACK).apply { textSize = 18f })
        // The chosen text is a format string whose placeholder gets the game's name. A missing key
        // formats an empty string, and a null type fills in empty text.
        panel.addView(text(String.format(res[if (isMajorUpdate) "update_content" else "content"] ?: "", type ?: ""), Color.BLACK))
        val links = LinearLayout(activity)
        links.addView(link(res["user_agreement"], "1"))
        links.addView(link(res["privacy"], "2"))
        panel.addView(links)
        // The ad block appears only for a non-empty adContent. Without it, adChoice stays null and
        // both buttons pass null as the ad status.
        if (!adContent.isNullOrEmpty()) {
            panel.addView(link(adTitle, "3"))
            adChoice = CheckBox(activity).apply {
                text = res["ad_accept"]
                setTextColor(Color.BLACK)
                // Starts ticked only when the user had already accepted; any other status, null
                // included, starts unticked.
                isChecked = adUserStatus == AgreementInfoEntity.UserStatus.ACCEPTED
            }
            panel.addView(adChoice)
        }
        val buttons = LinearLayout(activity)
        buttons.addView(button(res["refuse"], 0xFFDDDDDD.toInt(), 0xFFAAAAAA.toInt(), Color.DKGRAY) {
            listener?.onRefuse(adStatus())
        }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(button(res["agree"], 0xFF2D8CF0.toInt(), 0xFF1A5A9E.toInt(), Color.WHITE) {
            listener?.onAgree(adStatus())
        }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = pad })
        panel.addView(buttons)
    }

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
    }

    /**
     * Null when no ad block was shown, else ACCEPTED or DENIED as the box stands at click time.
     */
    private fun adStatus() = adChoice?.let {
        if (it.isChecked) AgreementInfoEntity.UserStatus.ACCEPTED else AgreementInfoEntity.UserStatus.DENIED
    }

    private fun text(value: String?, color: Int) = TextView(context).apply {
        text = value ?: ""
        setTextColor(color)
        setPadding(0, pad / 2, pad, pad / 2)
    }

    private fun link(value: String?, jump: String) = text(value, 0xFF2D8CF0.toInt()).apply {
        setOnClickListener { listener?.onJump(jump) }
    }

    private fun button(value: String?, normal: Int, pressed: Int, textColor: Int, click: () -> Unit) =
        text(value, textColor).apply {
            gravity = Gravity.CENTER
            // Pressed is added first because a StateListDrawable takes the first matching entry,
            // and the empty state set matches every state.
            background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressed))
                addState(intArrayOf(), ColorDrawable(normal))
            }
            setOnClickListener { click() }
        }
}
