/*
 * Builds the content of a landscape picture notice inside a dialog: a dimmed full-screen backdrop,
 * a centered picture loaded with Glide, and a close button pinned to the picture's top-end corner.
 * init must run before createContentView, because createImageView reads the lateinit imageUrl and
 * clickUrl. The load outcome goes to onLoadResult, and every way of closing goes to closeListener
 * before the dialog is dismissed. When the picture arrives, the picture and the close button are
 * shrunk to fit the screen.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.NoticeHandler
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

class NoticePicLandscapeView(private val activity: Activity, private val dialog: Dialog) : RelativeLayout(activity),
    INoticePicView {

    companion object {
        /**
         * View id given to the picture, so the close button's ALIGN_END and ALIGN_TOP rules can
         * position it against the picture.
         */
        const val ID_CONTENT: Int = 1
    }

    private lateinit var imageUrl: String
    private lateinit var clickUrl: String
    private var id: Int? = null
    private var mode: Int? = null
    /**
     * Receives true when the backdrop or the close button closes the dialog, and false when a
     * tapped gamegoto link closes it.
     */
    private var closeListener: ((closeBySDK: Boolean) -> Unit)? = null
    private var onLoadResult: ((Boolean) -> Unit)? = null
    private var noticeImageView: ImageView? = null
    private var closeImage: ImageView? = null

    override fun init(
        imageUrl: String,
        clickUrl: String,
        id: Int,
        mode: Int,
        onLoadResult: (Boolean) -> Unit,
        closeListener: (Boolean) -> Unit
    ) {
        this.imageUrl = imageUrl
        this.clickUrl = clickUrl
        this.id = id
        this.mode = mode
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun createContentView(): View {
        val root = RelativeLayout(activity.applicationContext)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Semi-transparent black with alpha 0xB2 out of 0xFF, which dims whatever is behind the
        // notice.
        root.setBackgroundColor(0xB2000000.toInt())
        // A tap on the backdrop outside the picture closes the notice the same way the close
        // button does.
        root.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        // Kept in a field so imageView() can return it later.
        noticeImageView = createImageView()
        root.addView(noticeImageView)
        root.addView(createCloseView())
        return root
    }

    private fun createImageView(): ImageView {
        val imageView = ImageView(activity)
        imageView.id = ID_CONTENT
        // Starts at design size 1200 by 562, converted to pixels by getPx, and may be reduced once
        // the image loads.
        val params = LayoutParams(getPx(1200), getPx(562))
        params.addRule(CENTER_IN_PARENT)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(activity.applicationContext).load(imageUrl).into(object : SimpleTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                ComboLog.d("onResourceReady:${resource?.intrinsicWidth}|${resource?.intrinsicHeight}")
                if (resource is GifDrawable) {
                    //设置循环播放的次数
                    resource.setLoopCount(-1)
                    resource.start()
                }

                if (resource != null) {
                    // Shrink the picture (and its close button) to fit the screen once it is laid out
                    imageView.post {
                        val imageLayoutParams = imageView.layoutParams

                        // Example: with a 1000 px wide screen the limit is 898.4, so a 1200 px
                        // wide picture is reduced to 898.
                        if (imageLayoutParams.width > ScreenUtils.getScreenWidth(activity.applicationContext) * 0.8984F) {
                            imageLayoutParams.width =
                                (ScreenUtils.getScreenWidth(activity.applicationContext) * 0.8984F).toInt()
                            // params is the object assigned as the view's layout params above, so
                            // while the view still holds it this reads the new width, for example
                            // 898 * 0.47 = 422.
                            imageLayoutParams.height = (params.width * 0.47F).toInt()
                            //图片最高用屏幕的75%
                            if (imageLayoutParams.height > ScreenUtils.getScreenHeight(activity.applicationContext) * 0.75F) {
                                imageLayoutParams.height =
                                    (ScreenUtils.getScreenHeight(activity.applicationContext) * 0.75F).toInt()
                                imageLayoutParams.width =
                                    (imageLayoutParams.height * 2.13F).toInt()
                            }
                            imageView.layoutParams = imageLayoutParams
                            imageView.requestLayout()
                            // closeImage is set by createCloseView, which runs after
                            // createImageView, so the null checks skip the resize if it hasn't
                            // been set.
                            val closeImageView = closeImage
                            if (closeImageView != null && closeImageView.layoutParams != null) {
                                // The close button is sized to 5% of the picture width, square,
                                // for example 798 * 0.05 = 39 px, with margins of 0.42% of the
                                // width, which is 3 px.
                                closeImageView.layoutParams.width = (imageLayoutParams.width * 0.05F).toInt()
                                closeImageView.layoutParams.height = closeImageView.layoutParams.width
                                (closeImageView.layoutParams as LayoutParams).setMargins(
                                    0,
                                    (imageLayoutParams.width * 0.0042F).toInt(),
                                    (imageLayoutParams.width * 0.0042F).toInt(),
                                    0
                                )
                                closeImageView.requestLayout()
                            }
                        }
                    }
                }

                // The drawable is shown whether or not a resize was needed.
                imageView.setImageDrawable(resource)
                // A successful load reports true here. A failed load reports false from
                // onLoadFailed.
                onLoadResult?.invoke(true)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                onLoadResult?.invoke(false)
            }
        })
        // Every tap forwards clickUrl to NoticeHandler. Only a gamegoto link also closes the
        // notice, reporting false and then sending a notice_pic_close notification.
        imageView.setOnClickListener {
            NoticeHandler.getInstance().callNotify("notice_notify_uniwebview", clickUrl)
            if (clickUrl.startsWith("uniwebview://gamegoto")) {
                closeListener?.invoke(false)
                NoticeHandler.getInstance().callNotify(
                    "notice_notify_uniwebview",
                    "uniwebview://notice_pic_close"
                )
                dialog.dismiss()
            }
        }
        return imageView
    }

    private fun createCloseView(): ImageView {
        val closeView = ImageView(activity)
        closeImage = closeView
        // Starts at 60 design px, and is resized relative to the picture once the image loads.
        val params = LayoutParams(getPx(60), getPx(60))
        params.addRule(RelativeLayout.ALIGN_END, ID_CONTENT)
        params.addRule(RelativeLayout.ALIGN_TOP, ID_CONTENT)
        params.setMargins(0, getPx(5), getPx(5), 0)
        closeView.layoutParams = params
        closeView.scaleType = ImageView.ScaleType.FIT_XY
        closeView.setImageDrawable(
            DrawableUtils.getDrawable(
                closeView.context, "sdk/image/common/notice_pic_close.png",
                getPx(60), getPx(60)
            )
        )
        closeView.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        return closeView
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun showSafeInsetHeight(height: Int) {
    }

    override fun imageView(): ImageView {
        // Throws if createContentView has not run yet, because noticeImageView is only assigned
        // there.
        return noticeImageView!!
    }

    private fun getPx(data: Int): Int {
        return ScreenUtils.getDesignPx(activity, data) * 1
    }
}
