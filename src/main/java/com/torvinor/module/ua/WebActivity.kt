/*
 * Shows a single agreement page in a full-screen ExWebView. With agreement_type 3, it loads the
 * url_ad_agreement extra as given. Any other type, defaulting to 1, builds the URL through
 * UADomain from UserAgreementHandler's settings, with the same fallbacks as UserAgreementActivity.
 * The theme is chosen before super.onCreate, and immersive flags are reapplied whenever window
 * focus changes.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView
import com.torvinor.support.base.H
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class WebActivity : Activity() {

    /**
     * Never changed in this class, so loadTheme always compares dialog_style against false.
     */
    private var isFullScreen = false
    override fun onCreate(savedInstanceState: Bundle?) {
        loadTheme()
        super.onCreate(savedInstanceState)
        // This must come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        //防止弹出软键盘顶起webview
        window.decorView
            .setOnTouchListener { _, _ ->
                Tools.hideKeyboard(this@WebActivity)
                true
            }

        StatusBarUtils.setTransparent(this)
        val type = intent.getIntExtra("agreement_type", 1)
        val exWebView = ExWebView(this, "")
        setContentView(exWebView)

        LogUtils.d("mWebView:" + exWebView.parent)
        val languageDefault = if (H.isOversea()) "en" else "zh-cn"

        if (type == 3) {
            val uri = intent.getStringExtra("url_ad_agreement")
            // A missing extra loads an empty string.
            exWebView.webView.loadUrl(uri ?: "")

        } else {
            exWebView.webView.loadUrl(UADomain.getAgreementUrl(type,
                UserAgreementHandler.instance.appid ?: "",
                UserAgreementHandler.instance.language ?: languageDefault,
                UserAgreementHandler.instance.channelId ?: "0.0.0",
                UserAgreementHandler.instance.biz ?: ""
            )
            )
        }
        LiuHaiScreenUtils.deal(this, true)
    }

    /**
     * 加载主题
     */
    private fun loadTheme()
    {
        val launchIntent = intent
        // With isFullScreen false, dialog_style false or a null intent gives the DeviceDefault
        // theme. dialog_style true, or a missing extra (which defaults to true), gives
        // Theme_NoTitleBar_Fullscreen, which is the case when UserAgreementActivity starts this
        // activity without that extra.
        if (launchIntent == null || isFullScreen == launchIntent.getBooleanExtra("dialog_style", true))
        {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        }
        else
        {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Unlike UserAgreementActivity, there is no focus or API-level check here, so the flags
        // are also set when focus is lost.
        decorView.systemUiVisibility = flags
    }
}
