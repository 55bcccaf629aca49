/*
 * Caps the measured height of a LinearLayout at maxHeight by rewriting the height spec before the
 * normal LinearLayout measurement runs.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.torvinor.framework.utils.ComboLog

/**
 * 有最大高度的线性布局, 支持exactly模式的最大高度控制
 *
 * @property maxHeight 允许的最大高度
 */
class MaxHeightLinearLayout(
    context: Context,
    private val maxHeight: Int
) : LinearLayout(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 无论原模式如何, 高度都以maxHeight为上限重新测量
        var heightSpec = heightMeasureSpec
        try {
            val mode = View.MeasureSpec.getMode(heightMeasureSpec)
            val size = View.MeasureSpec.getSize(heightMeasureSpec)
            // With maxHeight 600, EXACTLY 800 becomes AT_MOST 600, while EXACTLY 400 and AT_MOST
            // 400 pass through unchanged. UNSPECIFIED of any size becomes AT_MOST 600. Only a
            // rewritten spec loses EXACTLY mode.
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            }
        } catch (e: Exception) {
            ComboLog.d("MaxHeightLinearLayout", e)
        }

        super.onMeasure(widthMeasureSpec, heightSpec)
    }

}
