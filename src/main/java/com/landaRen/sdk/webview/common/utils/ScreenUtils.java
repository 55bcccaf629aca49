package com.landaRen.sdk.webview.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * Pixels for a size given on a design whose shorter side is 750.
     */
    public static int getPx(Activity activity, int designPx) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(designPx * Math.min(metrics.widthPixels, metrics.heightPixels) / 750f);
    }
}
