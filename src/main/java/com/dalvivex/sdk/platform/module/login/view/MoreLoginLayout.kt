/*
 * Builds the "more login options" screen from a list of prepared MultipleLoginLayout rows and
 * stacks them vertically. The constructor hands the row list to SimpleLayout together with a
 * design height of 628, and the rows reach getContentView as exts. getContentView first sets the
 * parent background image according to isTemple. It then uses castType to unwrap the rows from
 * exts and passes them to createOtherLoginLayout, which applies the per-row margins.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.landaRen.support.utils.DrawableUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import java.util.ArrayList

class MoreLoginLayout(sdkActivity: SdkActivity, back: Boolean, multipleLoginLayouts: List<MultipleLoginLayout>) :
    SimpleLayout(sdkActivity, back, ScreenUtils.getDesignPx(sdkActivity, 628F), multipleLoginLayouts) {

    override fun getContentView(vararg exts: Any?): View {
        val config = SdkConfig.getInstance()

        if (!config.initConfig.isTemple) {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                com.landaRen.support.utils.ScreenUtils.getLayoutWidth(context),
                com.landaRen.support.utils.ScreenUtils.getLayoutHeight(context)
            )?.let {
                // The background is replaced only when a drawable loads, and otherwise the parent
                // keeps its current background.
                parent.background = it
            }
        } else {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                com.landaRen.support.utils.ScreenUtils.getLayoutWidth(context),
                com.landaRen.support.utils.ScreenUtils.getLayoutHeight(context) / 1.19f
            )?.let {
                parent.background = it
            }
        }

        // exts is passed without the spread operator, so castType receives one argument, the exts
        // array itself, and returns that array's elements as a list.
        return createOtherLoginLayout(castType(MultipleLoginLayout::class.java, exts) ?: throw NullPointerException())
    }

    // Collects the elements of the first argument when it is an array; null when there are no arguments
    private fun <T> castType(klazz: Class<T>, vararg ext: Any?): List<T>? {
        if (ext.isNotEmpty()) {
            val list = ArrayList<T>()
            if (ext[0] is Array<*>) {
                val os = ext[0] as Array<*>
                for (i in os) {
                    // Because of type erasure, this unchecked cast does not check the element, so
                    // a wrong element type shows up only where the list is read.
                    list.add(i as T)
                }
            }
            // If the first argument is not an array, the result is an empty list rather than null.
            return list
        }
        return null
    }

    private fun createOtherLoginLayout(mainStyleList: List<MultipleLoginLayout>): ViewGroup {
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        lp.topMargin = getPx(28)
        ll.layoutParams = lp
        // Each row's own layout params are replaced with a left margin of 186 and a top margin of
        // 60. addView throws IllegalStateException if a row already has a parent, so one row
        // instance can appear in only one container at a time.
        for (multipleLoginLayout in mainStyleList) {
            val lp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            lp.leftMargin = getPx(186)
            lp.topMargin = getPx(60)
            multipleLoginLayout.layoutParams = lp
            ll.addView(multipleLoginLayout)
        }
        return ll
    }
}
