/*
 * Scales a length from a 680-unit-wide design to pixels of the current layout width, truncating.
 * For example, 340 on a 1080-wide layout gives 540.
 */
package com.dalvivex.sdk.platform.common.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * 可以通过稿子上的尺寸得出实际需要的px值
     */
    public static int getDesignPx(Context context, float sourceValue) {
        return (int) (sourceValue / 680.0f * com.landaRen.support.utils.ScreenUtils.getLayoutWidth(context));
    }

    public static int getDesignPx(Context context, int sourceValue) {
        return getDesignPx(context, (float) sourceValue);
    }
}
