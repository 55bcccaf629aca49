/*
 * Builds a TextView with its size, colour and text set; the two public methods differ only in the
 * unit the size is read in, pixels or scaled pixels.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtils {

    public static TextView createTextView(Context context, int sizePx, int color, String text) {
        return createTextView(context, TypedValue.COMPLEX_UNIT_PX, sizePx, color, text);
    }

    public static TextView createTextViewSP(Context context, int sizeSp, int color, String text) {
        return createTextView(context, TypedValue.COMPLEX_UNIT_SP, sizeSp, color, text);
    }

    private static TextView createTextView(Context context, int unit, int size, int color, String text) {
        TextView view = new TextView(context);
        // SP sizes also follow the user's font scale setting, not just screen density.
        view.setTextSize(unit, size);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }
}
