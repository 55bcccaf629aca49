/*
 * Builds a fixed web-page header as a RelativeLayout: a back button on the left, a title centred
 * in the whole bar, and a close button on the right. Sizes are design units that px converts
 * through ScreenUtils. Button widths follow the orientation read once at construction. Clicks call
 * the mutable backListener and closeListener lambdas at click time, so owners can assign them
 * after construction. setHeader replaces the title text later.
 */
package com.dalvivex.sdk.platform.module.web.view

import android.content.Context
import android.content.res.Configuration
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.view.ViewUtils
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.constants.Icon

internal class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    /**
     * Always assigned in init, so setHeader only finds it null if called from a superclass
     * constructor.
     */
    var title: TextView? = null

    /**
     * Starts as a no-op; replacing it later takes effect on the next click because the button's
     * listener looks up this property each time.
     */
    var closeListener: () -> Unit = {}

    var backListener: () -> Unit = {}

    init {

        val backButton = ImageView(context).apply {
            // A portrait screen gives a width of 82 design units and anything else gives 114.
            // Rotating does not resize the button unless the view is rebuilt.
            layoutParams = if (context.isScreenOrientationPortrait()) {
                LayoutParams(px(82), LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(px(114), LayoutParams.MATCH_PARENT)
            }
            // Pairs a normal and a pressed back icon, each 34 by 34 design units, into one
            // drawable.
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/image/mdkos/normal/web_back.png"),
                        px(34),
                        px(34)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/image/mdkos/normal/web_back_pressed.png"),
                        px(34),
                        px(34)
                    )
                )
            )
            // CENTER_INSIDE keeps the 34-unit icon centred and unscaled inside the wider,
            // full-height touch area.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener {
                backListener()
            }
        }

        (backButton.layoutParams as LayoutParams).apply {
            // The cast holds because layoutParams was just set as RelativeLayout.LayoutParams.
            // With no horizontal rule, the button stays at the left edge.
            addRule(CENTER_VERTICAL)
        }
        addView(backButton)

        // 标题内容
        title = ViewUtils.createTextView(context, px(28), 0xff333333.toInt(), titleName)

        (RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).apply {
            // apply returns its receiver, so the second apply adds CENTER_IN_PARENT to the same
            // params object the title already holds.
            title?.layoutParams = this
        }.apply {
            addRule(CENTER_IN_PARENT)
        }
        addView(title)

        // The close button is 10 units wider than the back button in each orientation: 92 in
        // portrait, 124 otherwise.
        val closeButton = ImageView(context).apply {
            layoutParams = if (context.isScreenOrientationPortrait()) {
                LayoutParams(px(92), LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(px(124), LayoutParams.MATCH_PARENT)
            }
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/image/mdkos/normal/web_close.png"),
                        px(34),
                        px(34)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/image/mdkos/normal/web_close_pressed.png"),
                        px(34),
                        px(34)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }.apply {
            (layoutParams as LayoutParams).apply {
                // ALIGN_PARENT_RIGHT together with CENTER_VERTICAL pins the button to the right
                // edge of the header.
                addRule(ALIGN_PARENT_RIGHT)
                addRule(CENTER_VERTICAL)
            }
            setOnClickListener {
                closeListener()
            }
        }
        addView(closeButton)
    }

    fun setHeader(header: String){
        title?.text = header
    }

    /**
     * Converts a design-unit size into pixels for this view's context; the 34-unit icons and
     * 28-unit title text go through here.
     */
    private fun px(value: Int) = ScreenUtils.getDesignPx(context, value)

    private fun Context.isScreenOrientationPortrait(): Boolean {
        // Square or undefined orientations count as not portrait, so they get the landscape
        // widths.
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
