/*
 * GradientDrawable shapes with a corner radius. The first constructor sets only a fill, the second
 * only a stroke. The third runs the first and then adds a stroke, giving both.
 */
package com.landaRen.support.bg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle: filled, outlined, or both.
 */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }

    /**
     * An outline only.
     */
    public RoundCorner(int radius, int strokeWidth, int strokeColor) {
        setCornerRadius(radius);
        setStroke(strokeWidth, strokeColor);
    }

    public RoundCorner(Context context, int color, int radius, int strokeWidth, int strokeColor) {
        this(color, radius);
        setStroke(strokeWidth, strokeColor);
    }
}
