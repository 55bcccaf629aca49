/*
 * Builds the vertical content of the login-type choice screen. It always adds an account-login
 * button, and adds a guest button only when the init config reports guest support. Both clicks go
 * through the nullable listener field, so the host must set listener to receive callbacks, and
 * taps made before that do nothing.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig

/**
 * 渲染 选择登录类型界面
 * */
class ChooseLoginLayout(context: Context) : SimpleLayout(context, false) {

    var listener: ActionListener? = null

    override fun getContentView(vararg exts: Any?): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // The side and top margins use the same getPx scaling as the button heights, and there is
        // no bottom margin.
        lp.setMargins(getPx(40), getPx(100), getPx(40), 0)
        layout.layoutParams = lp
        // run makes this the Context, which is the value each MainStyleButton is built with.
        context.run {
            val bt = MainStyleButton(this)
            bt.setOnClickListener { listener?.onMiHoYoLogin() }
            bt.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, getPx(78))
            bt.text = OSTools.getString("account_login")
            layout.addView(bt)
            val config = SdkConfig.getInstance()
            // When guest login is unsupported, the layout holds only the account button.
            if (config.initConfig.supportGuestLogin()) {
                // This shadows the outer bt and creates a second, separate button.
                val bt = MainStyleButton(this)
                val llp = LinearLayout.LayoutParams(MATCH_PARENT, getPx(78))
                // The 40-unit top margin separates this button from the account button above it.
                llp.setMargins(0, getPx(40), 0, 0)
                bt.layoutParams = llp
                bt.setOnClickListener { listener?.onGuest() }
                bt.text = OSTools.getString("fast_game")
                layout.addView(bt)
            }
        }
        return layout
    }

    /**
     * 事件监听
     * */
    interface ActionListener {
        /**游客登录*/
        fun onGuest()

        /**
         * 米哈游账户登录
         * */
        fun onMiHoYoLogin()
    }
}
