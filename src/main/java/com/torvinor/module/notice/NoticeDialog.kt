/*
 * Shows a notice web page in a dialog, keeping the web view hidden until the page has both
 * finished loading and reported enough progress, then fading and scaling it in. The WebViewClient
 * built in init, the chrome client's progress callback and the stepTimer runnable all read and
 * write the shared fields step, isPageFinished and isProgressFinish, and the handler that sees
 * both load flags set calls startAni. The timer moves from step one (show a spinner) through step
 * two (check again) to step three (give up and dismiss). Links starting with URL_KEY and the
 * registered JS bridges drive red-point notices, report requests and closing, and
 * onDetachedFromWindow undoes the registrations and releases the web view.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.ProgressCallback
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.basewebview.js.JsFactory
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.view.WebViewManager

/**
 * The constructor starts loading url at once and throws if it is null. When isShow is false,
 * startAni returns early and step three shows no toast, so the page can load hidden until reshow
 * sets the flag.
 */
class NoticeDialog(activity: Activity,private val url: String?, private var isShow: Boolean = true)  : BaseDialog(activity){
    lateinit var webView:ExWebView
    private val webClient: BaseWebClient
    val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Current stage of stepTimer. While it is STEP_TWO, the page and progress callbacks only
     * record their flags and leave the timer's next run to start the animation.
     */
    @Volatile private var step = 0
    @Volatile private var isPageFinished = false
    var isAniShow = false
    /**
     * Set when the page clears the red point while the dialog is hidden, so that reshow can send
     * the "false" notification later.
     */
    var isDisMissRedPoint = false
    private lateinit var stepTimer: Runnable
    private var isError = false
    @Volatile var isProgressFinish = false
    /**
     * Report URLs the page sent while the dialog was hidden. reshow requests each one, then clears
     * the list.
     */
    val cacheReportUrlFromH5 = mutableListOf<String>()

    /**
     * Example: the page finished during step one and progress then reaches 70, so the pending
     * timer is cancelled and the animation starts at once. During step two only the flag is
     * recorded.
     */
    private fun progressFinish() {
        isProgressFinish = true
        if (step != STEP_TWO && isPageFinished) {
            mMainHandler.removeCallbacks(stepTimer)
            startAni()
        }
    }

    /**
     * Only the exact string "false" clears the red point. Any other value, null included, notifies
     * "true".
     */
    fun redPointChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                NoticeHandler.getInstance().callNotify("notice_notify_notice_red_point", "false")
            } else {
                isDisMissRedPoint = true
            }
        } else {
            NoticeHandler.getInstance().callNotify("notice_notify_notice_red_point", "true")
        }
    }

    /**
     * Does nothing once a load error was seen. isShow is set before startAni is reached, so its
     * early return does not skip the animation.
     */
    fun reshow() {
        if (isError) {
            ComboLog.d("load cache login url failed")
            return
        }
        isShow = true
        if (isDisMissRedPoint) {
            NoticeHandler.getInstance().callNotify("notice_notify_notice_red_point", "false")
        }
        if (cacheReportUrlFromH5.isNotEmpty()) {
            for (reportUrl in cacheReportUrlFromH5) {
                // Each request is sent without waiting for a reply, and its callbacks ignore both
                // success and failure.
                OkhttpHelper.get(reportUrl, null, object : SimpleCallback<Any>(){
                    override fun onUiSuccess(result: Any?) {
                    }

                    override fun onUiFailure(code: Int, message: String?) {
                    }

                })
            }
            cacheReportUrlFromH5.clear()
        }
        show()
        if (isPageFinished && isProgressFinish) {
            startAni()
        }
    }


    /**
     * The window is shown as not focusable while the system UI is hidden, and only then becomes
     * focusable again.
     */
    override fun show() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        hideSystemUI()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
    private fun scheduleStep(time: Long) {
        mMainHandler.postDelayed(stepTimer, time)
    }

    /**
     * Runs a 300 ms fade from alpha 0 to 1 with scale 0.9 to 1. It cancels any pending step, so
     * the timeout can no longer dismiss a page that is already showing.
     */
    fun startAni() {
        ComboLog.d("startAni")
        if (!isShow) {
            return
        }
        mMainHandler.removeCallbacks(stepTimer)
        ProgressViewUtils.hide(window)
        // Checked after hiding the spinner, so a repeated call, or one for a page opened after the
        // fade-in, still clears the progress view. The web view only becomes VISIBLE in
        // onAnimationStart, so this stops a second run once it has started.
        if (webView.visibility == View.VISIBLE) {
            return
        }
        if (isAniShow) {
            return
        }
        val alpha = ObjectAnimator.ofFloat(webView, "alpha", *floatArrayOf(0f, 1f))
        val scaleX = ObjectAnimator.ofFloat(webView, "scaleX", *floatArrayOf(0.9f, 1f))
        val scaleY = ObjectAnimator.ofFloat(webView, "scaleY", *floatArrayOf(0.9f, 1f))
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(ANI_TIME)
        animatorSet.playTogether(alpha, scaleX, scaleY)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                webView.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
        // Set right after start(), so a call that arrives before onAnimationStart makes the view
        // visible still returns early here.
        isAniShow = true
    }

    /**
     * Back first moves through the web view's own history, hiding the cover, and closes the dialog
     * only when there is nothing to go back to.
     */
    override fun onBackPressed() {
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
            return
        }
        super.onBackPressed()
    }
    /**
     * Removes this dialog from the handler's cache and stops the server when the cache becomes
     * empty. It then drops the three bridges registered in init, notifies the close, and hands the
     * web view to WebViewManager for destruction.
     */
    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        mMainHandler.removeCallbacks(stepTimer)
        if (NoticeHandler.getInstance().dialogCache.keys.contains(this)) {
            NoticeHandler.getInstance().dialogCache.remove(this)
            if (NoticeHandler.getInstance().dialogCache.isEmpty()) {
                NoticeHandler.getInstance().stopServer()
            }
        }
        JsFactory.remove(ANNOUNCE_REQUEST)
        JsFactory.remove(ANNOUNCE_RED_POINT)
        JsFactory.remove(CLOSE)
        NoticeHandler.getInstance().callNotify("notice_notify_uniwebview", "uniwebview://close")
        val manager = WebViewManager.getInstance()
        manager.onDestroy(webView.webView)
    }

    /**
     * All times are in milliseconds. From a page start, the spinner appears at 0.5 s, the ready
     * check runs at 1.5 s, and the dialog gives up at 16.5 s.
     */
    companion object {
        const val ANNOUNCE_REQUEST = "announceRequest"
        const val ANNOUNCE_RED_POINT = "announceRedPoint"
        const val CLOSE = "close"
        const val LOADING_TIME = 500L
        const val WAIT_TIME = 1000L
        const val LONGEST_TIME = 15 * 1000L
        const val ANI_TIME = 300L
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3
    }
    init {
        webClient = object : BaseWebClient() {
            // A repeated start for the same URL returns early, so it does not reset the load flags
            // or restart the timer.
            private var currentUrl: String? = null

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                ComboLog.d("onPageStarted:$url")
                if (url == this.currentUrl) return
                ComboLog.d("onPageStarted1:$url")
                this.currentUrl = url
                this@NoticeDialog.isError = false
                this@NoticeDialog.isProgressFinish = false
                this@NoticeDialog.isPageFinished = false
                // Each new page starts over at step one with all flags cleared, and the timer is
                // rescheduled for LOADING_TIME.
                this@NoticeDialog.step = STEP_ONE
                super.onPageStarted(view, url, favicon)
                this@NoticeDialog.mMainHandler.removeCallbacks(this@NoticeDialog.stepTimer)
                this@NoticeDialog.mMainHandler.postDelayed(this@NoticeDialog.stepTimer, LOADING_TIME)
            }

            // After an error the page is never faded in. During step two the timer decides instead
            // of this callback.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                ComboLog.d("onPageFinished:$url")
                if (this@NoticeDialog.isError) {
                    return
                }
                this@NoticeDialog.isPageFinished = true
                if (this@NoticeDialog.step != STEP_TWO && this@NoticeDialog.isProgressFinish) {
                    this@NoticeDialog.mMainHandler.removeCallbacks(this@NoticeDialog.stepTimer)
                    this@NoticeDialog.startAni()
                }
            }

            // Main-frame errors, and any error while the network is down, always count as load
            // failures.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                val url = request?.url?.toString()
                val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)
                ComboLog.e("onReceivedError:" + request?.url + "," + request?.isForMainFrame + ',' + isNetworkAvailable)
                // With network available, a failed sub-resource only counts when it is a bundle/vendors script or stylesheet
                if (isNetworkAvailable && (request == null || !request.isForMainFrame)) {
                    // Example: with network up, a failed ".../vendors_x.js" counts, while
                    // ".../logo.png" or ".../other.js" is ignored.
                    if (url == null || (!url.endsWith("css") && !url.endsWith("js"))) {
                        return
                    }
                    if (!url.contains("bundle_") && !url.contains("vendors_")) {
                        return
                    }
                }
                this@NoticeDialog.isError = true
                // A hidden dialog is not dismissed here. The isError flag instead makes reshow
                // refuse to show it.
                if (this@NoticeDialog.isShowing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                    this@NoticeDialog.mMainHandler.removeCallbacks(this@NoticeDialog.stepTimer)
                    dismiss()
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                ComboLog.d("onReceivedHttpError:$request,$errorResponse")
            }

            // For links that start with URL_KEY, the authority picks the action. Only
            // "announce_req" and "close" consume the link, while the other authorities fall
            // through to the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                ComboLog.d("shouldOverrideUrlLoading url :$url")
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                if (url!!.startsWith(URL_KEY)) {
                    val uri = Uri.parse(url)
                    when (uri.authority) {
                        "announcement_red_point" -> {
                            this@NoticeDialog.redPointChange(uri.getQueryParameter("state"))
                        }
                        "announce_req" -> {
                            // When the dialog is showing the report is sent now. Otherwise a
                            // non-empty URL is kept for reshow.
                            val reportUrl = uri.getQueryParameter("url")
                            if (this@NoticeDialog.isShowing) {
                                OkhttpHelper.get(reportUrl, null, object : SimpleCallback<Any>(){
                                    override fun onUiSuccess(result: Any?) {
                                    }

                                    override fun onUiFailure(code: Int, message: String?) {
                                    }

                                })
                            } else if (!TextUtils.isEmpty(reportUrl)) {
                                this@NoticeDialog.cacheReportUrlFromH5.add(reportUrl!!)
                            }
                            return true
                        }
                        "close" -> {
                            this@NoticeDialog.dismiss()
                            return true
                        }
                        "load_url" -> {
                        }
                        "remove_close" -> {
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        prepareWindow()
        // Built with the application context and kept GONE until startAni's animation makes it
        // visible.
        webView = ExWebView(activity.applicationContext, ExWebView.Type.FULL, "", webClient)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.GONE
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.layoutParams = params
        ComboLog.d("load url $url")
        setContentView(webView)
        webView.webView.loadUrl(url!!)

        val webChromeClient = WebViewChromeClient(SDKConfig.getInstance().activity, webView.webView)
        webChromeClient.setProgressCallback(object : ProgressCallback {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                ComboLog.d("onProgressChanged:$progress")
                // Once the page has finished, 70% progress is enough. Before that, only 100%
                // counts, and only the first time. Example: progress 85 after onPageFinished calls
                // progressFinish, while progress 85 before it does nothing.
                if (progress >= 70 && isPageFinished) {
                    progressFinish()
                } else if (progress >= 100 && !isProgressFinish) {
                    progressFinish()
                }
            }
        })
        // Video shown full screen by the chrome client is attached to this dialog's decor view.
        webChromeClient.setVideoShowParentView(window?.decorView as ViewGroup)

        webView.webView.webChromeClient = webChromeClient
        webView.setAction(object : ExWebView.Action{
            override fun onClose() {
                dismiss()
            }

            override fun onBack() {
                onBackPressed()
            }

        })
        // The bridges are registered under these names and removed by the same names in
        // onDetachedFromWindow.
        JsFactory.register(ANNOUNCE_REQUEST, AnnounceReqBridge(this))
        JsFactory.register(ANNOUNCE_RED_POINT, AnnounceRedPointBridge(this))
        JsFactory.register(CLOSE, CloseBridge(this))
        webView.webView.addJavascriptInterface(JsBridge(webView.webView), "MiHoYoSDKInvoke")
        setCanceledOnTouchOutside(false)
        hideSystemUI()
        // The first timer run, scheduled by onPageStarted, shows the spinner.
        step = STEP_ONE
        // Loading steps: show progress, wait for the page, then give up after the longest wait
        stepTimer = Runnable {
            if (step == STEP_ONE) {
                ProgressViewUtils.show(window)
                step = STEP_TWO
                scheduleStep(WAIT_TIME)
            } else if (step == STEP_TWO) {
                // Both flags are set, so the page is ready and fades in. Otherwise the dialog
                // waits LONGEST_TIME more before giving up.
                if (isPageFinished && isProgressFinish) {
                    startAni()
                } else {
                    step = STEP_THREE
                    scheduleStep(LONGEST_TIME)
                }
            } else if (step == STEP_THREE) {
                // Step three ends the wait. The toast is shown only when the dialog is meant to be
                // visible, but the dialog is dismissed either way.
                if (isShow) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                }
                ProgressViewUtils.hide(window)
                dismiss()
            }
        }

    }
}
