/*
 * Keeps the fullscreen video view and its callback between onShowCustomView and onHideCustomView,
 * and isVideoFullscreen reports whether one is showing. Progress and window events are only
 * relayed to the callbacks that were set. Each setter can be called at any time, and passing null
 * clears it.
 */
package com.torvinor.support.basewebview

import android.app.Activity
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Forwards page progress and window.open/close, and shows a page's fullscreen video in the view
 * set with [setVideoShowParentView].
 */
class WebViewChromeClient(activity: Activity?, webView: WebView?) : WebChromeClient() {
    private var progressCallback: ProgressCallback? = null
    private var windowCallback: WindowCallback? = null
    private var videoParent: ViewGroup? = null
    private var videoView: View? = null
    private var videoCallback: CustomViewCallback? = null

    fun setProgressCallback(callback: ProgressCallback?) {
        progressCallback = callback
    }

    fun setVideoShowParentView(parent: ViewGroup?) {
        videoParent = parent
    }

    fun setWindowCallback(callback: WindowCallback?) {
        windowCallback = callback
    }

    fun isVideoFullscreen(): Boolean = videoView != null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // At 100 the page is handed to WebViewVolume.apply before the progress callback runs.
        if (newProgress == 100) WebViewVolume.apply(view)
        progressCallback?.onProgressChanged(view, newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val parent = videoParent
        // With no parent set, the request is declined at once by telling WebView the custom view
        // is hidden, so the page leaves fullscreen.
        if (parent == null || view == null) {
            callback?.onCustomViewHidden()
            return
        }
        videoView = view
        videoCallback = callback
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The callback is notified once and then cleared, so a later hide without a new show doesn't
     * call it again.
     */
    override fun onHideCustomView() {
        videoParent?.removeView(videoView)
        videoView = null
        videoCallback?.onCustomViewHidden()
        videoCallback = null
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Without a window callback this returns false, so no new window is created.
        return windowCallback?.onCreateWindow(view, isDialog, isUserGesture, resultMsg) ?: false
    }

    override fun onCloseWindow(window: WebView?) {
        windowCallback?.onCloseWindow(window)
    }

    interface WindowCallback {
        fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean
        fun onCloseWindow(webView: WebView?)
    }
}
