/*
 * Shows and hides a full-screen progress view on top of an activity's or a window's decor view.
 * Each path caches one view, built from the application context on the first show and reused after
 * that. Repeated shows therefore move the view instead of stacking copies. Hide only detaches it,
 * and it does nothing before any show.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.view.ViewGroup
import android.view.Window

object ProgressViewUtils {

    private var progressBar: FullScreenProgress? = null
    private var winProgressBar: FullScreenProgress? = null

    fun show(activity: Activity?) {
        activity ?: return
        val decorView = activity.window.decorView
        if (decorView is ViewGroup) {
            if (progressBar == null) {
                progressBar = FullScreenProgress(activity.applicationContext)
            }
            progressBar?.run {
                // addView throws if the view still has a parent, such as an earlier activity's
                // decor view, so the view is detached first.
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }
            decorView.addView(progressBar)

        }
    }

    fun hide(activity: Activity?) {
        activity ?: return
        progressBar?.let { progressBar ->
            val decorView = activity.window.decorView
            if (decorView is ViewGroup) {
                progressBar.run {
                    // Detaches the view from whatever parent holds it, even when that parent is
                    // not this activity's decor view.
                    if (parent != null) {
                        (parent as ViewGroup).removeView(this)
                    }
                }
            }
        }

    }

    fun show(window: Window?, ) {
        window ?: return
        val decorView = window.decorView
        if (decorView is ViewGroup) {
            // Kept apart from progressBar, so window shows and activity shows never move each
            // other's view.
            if (winProgressBar == null) {
                winProgressBar = FullScreenProgress(window.context.applicationContext)
            }
            winProgressBar?.run {
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }
            decorView.addView(winProgressBar)

        }
    }

    fun hide(window: Window?, ) {
        window ?: return

        winProgressBar?.let { progressBar ->
            val decorView = window.decorView
            if (decorView is ViewGroup) {
                progressBar.run {
                    if (parent != null) {
                        (parent as ViewGroup).removeView(this)
                    }
                }
            }
        }

    }
}
