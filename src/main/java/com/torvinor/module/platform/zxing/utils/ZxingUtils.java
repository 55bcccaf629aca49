/*
 * Reports portrait orientation by comparing screen width and height, so a square screen counts as
 * portrait.
 */
package com.torvinor.module.platform.zxing.utils;

import android.content.Context;

import com.landaRen.support.utils.ScreenUtils;

public class ZxingUtils {

    public static boolean isPortrait(Context context) {
        return ScreenUtils.getScreenWidth(context) <= ScreenUtils.getScreenHeight(context);
    }

}
