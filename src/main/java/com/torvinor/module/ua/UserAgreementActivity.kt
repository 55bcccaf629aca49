/*
 * Shows the agreement dialog as a full-screen, transparent activity built around
 * UserAgreementLayout and configured from launch intent extras. While it is open, it is stored as
 * UserAgreementHandler.showActivity. An agree or refuse tap reports the choice through the
 * handler, saves the state and finishes the activity. A link tap opens WebActivity with a computed
 * URL. If the activity is destroyed without such a tap, onDestroy reports a refusal unless the
 * client type is 8.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.UserAgreementLayout
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class UserAgreementActivity : Activity() {
    /**
     * Read from "is_on_launch" and used only when onDestroy reports a refusal.
     */
    var onLaunch = false
    /**
     * Becomes true only in onUserClick, and decides whether onDestroy reports a refusal.
     */
    var isNormalFinish = false
    var mLayout: UserAgreementLayout? = null

    /**
     * The caller's module and function names from the intent; they are only passed to onRefuse.
     */
    var moduleName = ""
    var funcName = ""

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Set first and cleared in onDestroy.
        UserAgreementHandler.instance.showActivity = this
        // The theme must be set before super.onCreate so that it applies to the window being
        // created.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // This must come before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // The height is taken from ScreenUtils instead of MATCH_PARENT.
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            ScreenUtils.getScreenHeight(this)
        )
        //防止弹出软键盘顶起webview
        window.decorView.setOnTouchListener { view, motionEvent ->
            Tools.hideKeyboard(this@UserAgreementActivity)
            // Returning true consumes every touch on the decor view after the keyboard is hidden.
            true
        }
        StatusBarUtils.setTransparent(this)
        // Defaults to true when the extra is missing.
        onLaunch = intent.getBooleanExtra("is_on_launch", true)

        val type: String? = intent.getStringExtra("type")

        // These !! calls throw, and the activity crashes, if it is launched without
        // "source_module_name" or "source_fuc_name".
        moduleName = intent.getStringExtra("source_module_name")!!
        funcName = intent.getStringExtra("source_fuc_name")!!

        // The ad extras may all be null; they are handed to the layout as they are, and adUrl is
        // used only for jump types "3" and "4".
        val adContent = intent.getStringExtra("reason_show_ad_agreement")
        val adUrl = intent.getStringExtra("url_ad_agreement")
        val adTitle: String? = intent.getStringExtra("title_ad_agreement")
        val adUserStatus: String? = intent.getStringExtra("user_status_ad_agreement")

        val isMajorUpdate = intent.getBooleanExtra("update_major", false)
        // Defaults to true when the extra is missing.
        val isFirst = intent.getBooleanExtra("is_first", true)
        mLayout = UserAgreementLayout(
            this,
            type,
            isMajorUpdate,
            adContent,
            adTitle,
            adUserStatus,
            isFirst
        )
        setContentView(mLayout)
        mLayout?.setActionListener(object : UserAgreementLayout.ActionListener {
            override fun onJump(type: String) {
                // Types "3" and "4" use the ad URL, or "" if it is missing. Any other type goes
                // through toInt, which throws on a non-numeric string, and is built by UADomain
                // with the same fallbacks as UAModule.
                val url: String =
                    when (type) {
                        "4" -> adUrl ?: ""
                        "3" -> adUrl ?: ""
                        else -> UADomain.getAgreementUrl(
                            type.toInt(),
                            UserAgreementHandler.instance.appid ?: "",
                            UserAgreementHandler.instance.language ?: if (H.isOversea()) "en" else "zh-cn",
                            UserAgreementHandler.instance.channelId ?: "0.0.0",
                            UserAgreementHandler.instance.biz ?: ""
                        )
                    }

                // Type "4" is sent as 3, so WebActivity loads the passed URL. For example, type
                // "2" is sent as 2, and WebActivity ignores the URL extra and rebuilds the URL
                // itself.
                startActivity(
                    Intent(this@UserAgreementActivity, WebActivity::class.java)
                        .putExtra("agreement_type", if (type == "4") 3 else type.toInt()).putExtra("url_ad_agreement", url)
                )
            }

            // Agree is reported as type "1" and refuse as type "2".
            override fun onAgree(adUserStatus: String?) {
                onUserClick("1", adUserStatus)
            }

            override fun onRefuse(adUserStatus: String?) {
                onUserClick("2", adUserStatus)
            }

            private fun onUserClick(type: String, adUserStatus: String?) {
                // Set before finish so that onDestroy does not also report a refusal.
                isNormalFinish = true
                UserAgreementHandler.instance.onClickAgreement(type, adUserStatus)
                // The click is reported first, then the current state is saved, then the activity
                // closes.
                UserAgreementHandler.instance.saveCurrent()
                finish()
            }
        })


    }

    override fun onBackPressed() {
        // Back presses are ignored
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive sticky mode needs API 19 (KITKAT) or later, and the flags are reapplied each
        // time the window regains focus, for example after WebActivity closes.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = flags
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UserAgreementHandler.instance.showActivity = null
        // Reached when the activity ends without an agree or refuse tap; client type 8 skips the
        // refusal report.
        if (!isNormalFinish) {
            if (BaseInfo.instance.clientType != 8)
                UserAgreementHandler.instance.onRefuse(onLaunch, moduleName, funcName)
        }
    }
}
