/*
 * Builds the full-screen content of a portrait picture notice dialog: a dimmed backdrop holding a
 * picture loaded with Glide and, in no-interruptions mode, a "no more today" checkbox row. init
 * must run before createContentView, because the loader and click handler read imageUrl and
 * clickUrl, and mode decides whether the checkbox row exists. Once the picture loads, a one-shot
 * layout listener sizes and places it from the parent's height, and onLoadResult reports success
 * or failure. Touches outside the picture, the game-goto click and the close button all reach
 * callback, which records the checkbox choice through updateNoToday before calling closeListener.
 */
package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.NoticeHandler
import com.torvinor.module.notice.NoticePicHandler
import com.torvinor.module.notice.constants.Icon
import com.torvinor.module.notice.constants.NoticeConst
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

class NoticePicPortraitView(private val activity: Activity, private val dialog: Dialog) : RelativeLayout(activity),
    INoticePicView {
    companion object {
        /**
         * In design units; used both as the smallest top margin and as the space kept free above
         * and below the picture when its height is clamped.
         */
        const val MARGIN = 80

        /**
         * View id given to the picture so the checkbox row can anchor to it with ALIGN_LEFT and
         * BELOW.
         */
        const val ID_CONTENT = 2
    }

    /**
     * The checkbox; stays null outside no-interruptions mode, and then updateNoToday records
     * nothing and the touch test ignores the row's height.
     */
    private var noInterruptedImageView: PicImageView? = null

    private lateinit var imageUrl: String

    private lateinit var clickUrl: String

    private var noticeImageView: ImageView? = null

    private var closeListener: ((Boolean) -> Unit)? = null

    private var onLoadResult: ((Boolean) -> Unit)? = null

    private var id: Int? = null

    private var mode: Int? = null

    private var isCallback = false

    /**
     * Only stores the values; imageUrl and clickUrl are lateinit, so building the views before
     * this call throws.
     */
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
        val context = activity.applicationContext
        val content = RelativeLayout(context)
        content.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Black at alpha 0xB2 out of 0xFF, so the activity stays faintly visible behind.
        content.setBackgroundColor(0xB2000000.toInt())
        // 图片
        noticeImageView = createNoticeImage()
        content.addView(noticeImageView)
        // 不再提示
        if (mode == NoticeConst.Config.NO_INTERRUPTIONS_MODE) {
            content.addView(createNoNotice())
        }
        return content
    }

    private fun createNoticeImage(): ImageView {
        val imageView = PicImageView(activity)
        imageView.id = ID_CONTENT
        // Width fills the parent; the wrapped height is replaced by an explicit one once the
        // layout listener runs.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = getPx(80)
        imageView.layoutParams = layoutParams
        // FIT_XY stretches the drawable to the computed box; the listener switches to CENTER_CROP
        // when the height is clamped, so the picture is not squashed.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val fragment = Glide.with(activity.applicationContext)
        fragment.load(imageUrl).into(object : SimpleTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                ComboLog.d("onResourceReady:${resource?.intrinsicWidth}|${resource?.intrinsicHeight}")
                // A GIF delivered to a custom target does not animate by itself, so it is set to
                // loop forever and started here.
                if (resource is GifDrawable) {
                    resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                    resource.start()
                }
                imageView.setImageDrawable(resource)
                // 延迟设置控件大小，实际依赖于imageView的size，但是这里测量需要支持预留底部的空间
                val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val params = imageView.layoutParams as LayoutParams
                        // Starts as the width param (MATCH_PARENT, a negative constant) and is
                        // only kept when the drawable has no intrinsic width.
                        var imageHeight = params.width
                        val parent = imageView.parent as ViewGroup
                        val parentHeight = parent.height
                        if (resource != null && resource.intrinsicWidth != 0) {
                            // Keeps the aspect ratio at full screen width, e.g. 1080 wide with a
                            // 750x1334 image gives 1080*1334/750 = 1920; with a parent 2000 high
                            // and a 80 px margin the limit is 2000-160 = 1840, so it is clamped.
                            imageHeight = ScreenUtils.getScreenWidth(context) * resource.intrinsicHeight / resource.intrinsicWidth

                            if (imageHeight > parentHeight - getPx(MARGIN) * 2) {
                                imageHeight = parentHeight - getPx(MARGIN) * 2
                                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            }


                        }
                        // Centres vertically, then lifts by 5% of the parent: parent 2000 and
                        // height 1000 give 500 - 100 = 400, never less than the MARGIN in pixels.
                        var imageTop = ((parentHeight - imageHeight) shr 1) - (parentHeight * 0.05).toInt()
                        if (imageTop < getPx(MARGIN)) imageTop = getPx(MARGIN)

                        params.topMargin = imageTop
                        params.height = imageHeight
                        imageView.layoutParams = params


                        // 调整执行时机
                        imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        imageView.requestLayout()
                    }
                }
                imageView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                // Reported as soon as the drawable is set, before the listener has sized the view.
                onLoadResult?.invoke(true)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                onLoadResult?.invoke(false)
            }
        })
        // Every click forwards clickUrl; only game-goto URLs also close the dialog, passing false
        // and sending a separate close notification.
        imageView.setOnClickListener {
            NoticeHandler.getInstance().callNotify("notice_notify_uniwebview", clickUrl)
            if (clickUrl.startsWith("uniwebview://gamegoto")) {
                callback(false)
                NoticeHandler.getInstance().callNotify("notice_notify_uniwebview", "uniwebview://notice_pic_close")
                dialog.dismiss()
            }
        }

        return imageView
    }

    // 不再提示
    private fun createNoNotice(): View {
        val context: Context = activity
        val noNoticesLayout = LinearLayout(context)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            getPx(48))
        noNoticesLayout.layoutParams = layoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, ID_CONTENT)
        layoutParams.addRule(RelativeLayout.BELOW, ID_CONTENT)
        layoutParams.leftMargin = getPx(26)
        layoutParams.topMargin = getPx(-76)
        // 勾选框
        noInterruptedImageView = PicImageView(activity)
        val imageViewLayoutParams = LinearLayout.LayoutParams(getPx(48),
            getPx(48))
        // Selected-state drawable: toggling isSelected swaps the two icons, and isSelected is what
        // updateNoToday reads.
        noInterruptedImageView?.setImageDrawable(DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(activity,
                Icon.getIconPath("popimage_no_disturb_normal.png")),
            DrawableUtils.getDrawable(activity,
                Icon.getIconPath("popimage_no_disturb_selected.png"))))
        noInterruptedImageView?.layoutParams = imageViewLayoutParams
        noInterruptedImageView?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                noInterruptedImageView!!.isSelected = noInterruptedImageView!!.isSelected.not()
            }

        })
        noNoticesLayout.addView(noInterruptedImageView)
        // 文字
        val textView = StrokeTextView.create(activity,
            11,
            Color.WHITE,
            BaseInfo.getInstance().getString("no_more_interruptions_today"),
            -0x767775,
            getPx(4))
        val linearParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearParams.leftMargin = getPx(12)
        linearParams.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = linearParams
        noNoticesLayout.addView(textView)

        return noNoticesLayout
    }

    @Suppress("unused")
    private fun createCloseImage(): ImageView {
        val closeImageView = ImageView(activity)
        val layoutParams = LayoutParams(getPx(58), getPx(58))
        closeImageView.layoutParams = layoutParams
        layoutParams.addRule(CENTER_HORIZONTAL)
        layoutParams.addRule(ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = getPx(139)
        closeImageView.layoutParams = layoutParams
        closeImageView.background = DrawableUtils.getDrawable(activity,
            Icon.getIconPath("popimage_close.png"),
            getPx(58),
            getPx(58))
        closeImageView.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                callback(true)
            }
        })
        return closeImageView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (noticeImageView == null) {
                dialog.dismiss()
                callback(true)
            } else {
                val imageView = noticeImageView!!
                var isBelowImage: Boolean
                if (noInterruptedImageView == null) {
                    isBelowImage = event.rawY > imageView.y + imageView.height
                } else {
                    val noInterrupted = noInterruptedImageView!!
                    isBelowImage = event.rawY > imageView.y + imageView.height + noInterrupted.height
                }
                if (event.rawX < imageView.x || event.rawX > imageView.x + imageView.width || event.rawY < imageView.y || isBelowImage) {
                    dialog.dismiss()
                    callback(true)
                    return false
                }
            }
        }
        return false
    }

    /**
     * Converts design units to pixels with ScreenUtils.getDesignPx for this activity.
     */
    fun getPx(data: Int): Int {
        return (ScreenUtils.getDesignPx(activity, data) * 1)
    }

    /**
     * Throws if createContentView has not yet built the picture.
     */
    override fun imageView(): ImageView {
        return noticeImageView!!
    }

    /**
     * value is true for outside taps and the close button, false for game-goto clicks; the
     * checkbox choice is saved before the listener hears of the close.
     */
    private fun callback(value: Boolean) {
        if (!isCallback) {
            // 记录不再提示操作
            updateNoToday()
            closeListener?.let { it(value) }
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Saves only when the checkbox exists, is checked and an id was given: adds the id's show
     * value to the handler's today set and persists that set.
     */
    private fun updateNoToday() {
        val noInterruptedImageView = noInterruptedImageView
        val id = id
        if (noInterruptedImageView == null || !noInterruptedImageView.isSelected || id == null) return
        val set = NoticePicHandler.getInstance().todayPicShow

        set.add(NoticeUtils.getPicShowValue(id))
        NoticeUtils.updateTodaySet(context, set)
    }

    override fun showSafeInsetHeight(height: Int) {
    }
}
