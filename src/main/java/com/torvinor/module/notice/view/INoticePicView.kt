package com.torvinor.module.notice.view

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/**
 * The content of a NoticePicDialog: the portrait or the landscape picture view.
 */
interface INoticePicView {
    fun init(
        imageUrl: String,
        clickUrl: String,
        id: Int,
        mode: Int,
        onLoadResult: (Boolean) -> Unit,
        closeListener: (Boolean) -> Unit
    )

    fun createContentView(): View

    fun imageView(): ImageView

    fun onTouchEvent(event: MotionEvent): Boolean

    fun onBackPressed(): Boolean

    fun showSafeInsetHeight(height: Int)
}
