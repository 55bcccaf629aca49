/*
 * A header bar that puts a back icon at the left edge, a title centred across the bar's full
 * width, and a close icon at the right edge, all inside one RelativeLayout. Icon widths depend on
 * the screen orientation when the view is built, and every size goes through getPx. Taps on either
 * icon call whichever lambda backListener or closeListener holds at tap time, so callers can
 * assign them after construction. setHeader replaces the title text later.
 */
package com.torvinor.module.notice.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.notice.constants.Icon
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {
    var backListener: () -> Unit = {}
    var title: TextView? = null
    var closeListener: () -> Unit = {}

    init {
        addView(ImageView(context).apply {
            // The width is picked once, in init, from the orientation at that moment, either 82 or
            // 114 design px, and a later rotation does not recompute it.
            val layoutParams = if (isScreenOrientationPortrait(context)) {
                LayoutParams(getPx(82), LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(getPx(114), LayoutParams.MATCH_PARENT)
            }
            val back = "web_back.png"
            val backPressed = "web_back_pressed.png"
            // The rules are added to this same params object after it is assigned, which still
            // works because RelativeLayout reads the rules when it lays out.
            this.layoutParams = layoutParams
            setImageDrawable(
                    DrawableUtils.newClickedDrawable(
                            DrawableUtils.getDrawable(context, Icon.getIconPath(back), getPx(34), getPx(34)),
                            DrawableUtils.getDrawable(context, Icon.getIconPath(backPressed), getPx(34), getPx(34))
                                                    )
                               )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The field is read inside the click lambda, so a listener set after construction
            // takes effect.
            setOnClickListener { backListener.invoke() }
            // With no horizontal rule, RelativeLayout places this icon at the left edge.
            layoutParams.addRule(CENTER_VERTICAL, TRUE)
        })

        title = ViewUtils.createTextView(context, getPx(Text.SIZE_24), 0xFF333333.toInt(), titleName)
        val rp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        title?.layoutParams = rp
        // The title is centred against the whole header width, not the space between the icons.
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        this.addView(title)

        addView(ImageView(context).apply {
            // Same orientation choice as the back icon, but 10 design px wider in each case: 92 or
            // 124.
            val layoutParams = if (isScreenOrientationPortrait(context)) {
                LayoutParams(getPx(92), LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(getPx(124), LayoutParams.MATCH_PARENT)
            }
            this.layoutParams = layoutParams
            setImageDrawable(
                    DrawableUtils.newClickedDrawable(
                            DrawableUtils.getDrawable(context, Icon.getIconPath("web_close.png"), getPx(34), getPx(34)),
                            DrawableUtils.getDrawable(context, Icon.getIconPath("web_close_pressed.png"), getPx(34), getPx(34))
                                                    )
                               )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE)
            layoutParams.addRule(CENTER_VERTICAL, TRUE)
            setOnClickListener { closeListener.invoke() }
        })
    }

    fun setHeader(header: String) {
        title?.text = header
    }

    /**
     * Each size in this view, including the 34×34 icon drawables and the text size, is converted
     * through this helper.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    /**
     * Reads the configuration each time it is called; in this view it runs only during init.
     */
    private fun isScreenOrientationPortrait(context: Context): Boolean {
        //竖
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
