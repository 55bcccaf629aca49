/*
 * Shows a notice picture in a dialog whose content comes from a portrait or landscape view, chosen
 * from the orientation at construction. The view loads the image and reports the result through a
 * callback that sets isReady and then forwards to onLoadResult. Close events from the view go to
 * whatever listener setCloseListener last stored. show(report) displays the dialog without letting
 * it take focus during the show, and can report the picture id as consumed.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.torvinor.module.notice.view.INoticePicView
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.module.notice.view.NoticePicPortraitView

class NoticePicDialog(
    activity: Activity,
    val imageUrl: String,
    clickUrl: String,
    val id: Int,
    val mode: Int,
    // 加载资源完成回调
    private val onLoadResult: (Boolean, NoticePicDialog) -> Unit,
) : BaseDialog(activity) {

    /**
     * Stays false until the view's load callback sets it to the load result.
     */
    var isReady = false
    /**
     * Orientation is read once, so a later rotation does not swap the view.
     */
    private var noticePicView: INoticePicView? =
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            NoticePicPortraitView(activity, this)
        } else {
            NoticePicLandscapeView(activity, this)
        }
    /**
     * While this is null, close events from the view are dropped.
     */
    private var closeListener: ((act: Boolean) -> Unit)? = null

    init {
        // isReady is set before onLoadResult runs, so the callback already sees the new value.
        noticePicView?.init(imageUrl, clickUrl, id, mode, { loaded ->
            isReady = loaded
            onLoadResult(loaded, this)
        }, {
           closeListener?.invoke(it)
        })
        prepareWindow()
        setContentView(createContentView())
        hideSystemUI()
    }

    /**
     * 展示图片的动画
     */
    fun showWithAnimator() {
        // The !! holds because the view is only ever assigned in its initializer.
        val imageView = noticePicView!!.imageView()
        // Kept hidden until the animation starts, so the image never shows at full opacity and
        // size first.
        imageView.visibility = View.GONE
        val alpha: ObjectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f)
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 0.9f, 1.0f)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 0.9f, 1.0f)
        val animatorSet = AnimatorSet()
        // Over 300 ms, opacity goes from 0 to 1 and scale goes from 0.9 to 1.0 together.
        animatorSet.duration = 300L
        animatorSet.playTogether(alpha, scaleX, scaleY)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                imageView.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
    }

    fun setCloseListener(closeListener: (Boolean) -> Unit) {
        this.closeListener = closeListener
    }

    fun show(report: Boolean) {
        // Shown as non-focusable so the dialog does not take focus and bring back the system bars;
        // hideSystemUI runs before focus is allowed again.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        hideSystemUI()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Passing false shows the picture without telling NoticePicHandler it was consumed.
        if (report) {
            NoticePicHandler.instance.consumeAlertPic(id)
        }
    }

    private fun createContentView(): View {
        noticePicView?.createContentView()?.let {
            return it
        }
        // Empty layout used when the view creates no content.
        return RelativeLayout(activity.applicationContext)
    }

    override fun showSafeInsetHeight(height: Int) {
        super.showSafeInsetHeight(height)
        noticePicView?.showSafeInsetHeight(height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no view, touches are reported as not handled.
        return noticePicView?.onTouchEvent(event) ?: false
    }

    override fun onBackPressed() {
        // The default back action runs only if the view doesn't handle the press; with no view,
        // back does nothing.
        noticePicView?.let {
            if (!it.onBackPressed()) super.onBackPressed()
        }
    }
}
