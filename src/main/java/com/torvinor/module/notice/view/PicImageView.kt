/*
 * An ImageView that consumes every finger lift and fires its click only when the lift lands
 * strictly inside its bounds; other touch actions keep the default ImageView handling.
 */
package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.ImageView

@Suppress("UNUSED_PARAMETER")
class PicImageView(context: Context) : ImageView(context) {

    override fun performClick(): Boolean {
        return super.performClick()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            if (event.x > 0 && event.x < width && event.y > 0 && event.y < height) {
                performClick()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

}
