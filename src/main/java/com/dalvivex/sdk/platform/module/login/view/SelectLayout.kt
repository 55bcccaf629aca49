/*
 * Builds the account-selection panel: a vertical column holding a SelectView, an enter-game button
 * and a tappable "another account" text. getContentView casts its first three exts to String to
 * create the SelectView. The two clickable views call the onLogin and onOtherLogin lambdas, which
 * the setters can replace at any time. changeRightIcon, setRightClickListener and update all act
 * on selectView through safe calls, so they do nothing until getContentView has run.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.landaRen.support.utils.StringUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SelectView
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.Account

class SelectLayout(context: Context, private val account: String, private val lastLoginTime: String, private val icon: String) : SimpleLayout(context, false, ScreenUtils.getDesignPx(context, 447f), ScreenUtils.getDesignPx(context, 530f), account, lastLoginTime, icon) {
    /**
     * Stays null until getContentView creates it, which is why every helper below reaches it
     * through a safe call.
     */
    var selectView: SelectView? = null
    /**
     * Default empty lambdas mean a tap before any listener is set does nothing instead of failing.
     */
    var onOtherLogin: () -> Unit = {}
    var onLogin: () -> Unit = {}
    /**
     * Needs at least three exts, each a String: fewer throws ArrayIndexOutOfBoundsException, and a
     * non-String value throws ClassCastException.
     */
    override fun getContentView(vararg exts: Any?): View {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val parentLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        parentLayoutParams.leftMargin = getPx(40)
        parentLayoutParams.rightMargin = getPx(40)
        parentLayoutParams.topMargin = getPx(30)
        content.layoutParams = parentLayoutParams

        selectView = SelectView(
            context,
            exts[0] as String,
            exts[1] as String,
            exts[2] as String,
            Icon.getIconPath("sdk/image/mdkos/normal/select_down.png")
        )

        // Must stay equal to getSelectWidth, which computes getPx(600) separately; changing one
        // without the other makes them disagree.
        val selectWidth = getPx(600)
        val selectHeight = getPx(102)
        val selectLayoutParams = LinearLayout.LayoutParams(selectWidth, selectHeight)
        selectLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        selectView?.layoutParams = selectLayoutParams
        content.addView(selectView)

        val enterGame = MainStyleButton(context)
        // The width goes through getPx, but the height is taken straight from
        // ScreenUtils.getDesignPx.
        val loginButtonLayoutParams = LinearLayout.LayoutParams(getPx(600), ScreenUtils.getDesignPx(context, 80f))
        loginButtonLayoutParams.topMargin = getPx(40)
        loginButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // onLogin is read at click time, so a listener set by setLoginListener after this
        // view is built still fires.
        enterGame.setOnClickListener { v: View? -> onLogin.invoke() }
        enterGame.layoutParams = loginButtonLayoutParams
        enterGame.text = OSTools.getString("enter_game")
        content.addView(enterGame)

        val otherAccountText = TextView(context)
        otherAccountText.setPadding(getPx(20), getPx(20), getPx(20), getPx(20))
        val otherAccountLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        otherAccountLayoutParams.setMargins(0, getPx(20), 0, 0)
        otherAccountText.layoutParams = otherAccountLayoutParams
        // This still applies after the params were assigned, because the TextView holds this same
        // params object and has not been laid out yet.
        otherAccountLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        otherAccountText.text = OSTools.getString("another_account")
        otherAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(23).toFloat())
        // Fallback color, replaced below when the game resource supplies otherLoginColor.
        otherAccountText.setTextColor(-0xff3c01)
        otherAccountText.setOnClickListener { v: View? -> onOtherLogin.invoke() }
        content.addView(otherAccountText)

        // The lookup is keyed by this class's fully qualified name. The override is used only when
        // otherLoginColor is non-empty, and StringUtils.str2Hex's result is converted to an Int
        // color.
        val gameResource = SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        if (!TextUtils.isEmpty(gameResource["otherLoginColor"])) {
            otherAccountText.setTextColor(
                StringUtils.str2Hex(
                    gameResource["otherLoginColor"]
                ).toInt()
            )
        }
        return content
    }

    fun changeRightIcon(icon: String) {
        selectView?.changeRightIcon(icon)
    }

    /**
     * Replaces the whole SelectView click listener and passes the clicked view through to the
     * caller's lambda.
     */
    fun setRightClickListener(listener: (View) -> Unit) {
        selectView?.setOnClickListener { v: View -> listener.invoke(v) }
    }

    fun setOtherLoginListener(listener: () -> Unit) {
        onOtherLogin = listener
    }

    fun setLoginListener(listener: () -> Unit) {
        onLogin = listener
    }

    fun getSelectWidth(): Int {
        return getPx(600)
    }

    /**
     * A null account clears the selector, because all three fields fall back to empty strings.
     */
    fun update(account: Account?) {
        selectView?.setContent(
            account?.getTipsAccount(true) ?: "",
            account?.loginNotice ?: "",
            account?.icon ?: ""
        )
    }
}
