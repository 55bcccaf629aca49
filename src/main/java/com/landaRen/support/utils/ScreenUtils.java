package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The SDK's panels are drawn on a 680 x 550 design board (their backgrounds), scaled so that a panel with
 * its title bar, up to 680 design px tall (the login panel is 664), fits 90 % of the screen.
 */
public class ScreenUtils {
    private static final float DESIGN_WIDTH = 680f;
    private static final float DESIGN_HEIGHT = 550f;
    private static final float PANEL_HEIGHT = 680f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getLayoutWidth(Context context) {
        return (int) Math.min(getScreenWidth(context) * 0.9f, getScreenHeight(context) * 0.9f * DESIGN_WIDTH / PANEL_HEIGHT);
    }

    public static int getLayoutHeight(Context context) {
        return (int) (getLayoutWidth(context) * DESIGN_HEIGHT / DESIGN_WIDTH);
    }

    /**
     * A size on the design board in pixels of this screen: the account SDK's ScreenUtils.getDesignPx.
     */
    public static int getDesignPx(Context context, float value) {
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, value);
    }

    public static int getDesignPx(Context context, int value) {
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, value);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float px2dip(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, int px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.scaledDensity;
    }
}
