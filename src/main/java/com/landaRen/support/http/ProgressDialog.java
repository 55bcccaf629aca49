/*
 * A dialog with no title and a transparent window, showing a spinner and a line of text on a
 * rounded, translucent black panel.
 */
package com.landaRen.support.http;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.ScreenUtils;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class ProgressDialog extends Dialog {
    private final TextView text;

    public ProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it, so whoever shows it must dismiss it.
        setCancelable(false);
        // 20 design px scaled to this screen sets the padding; half of it sets the corner radius.
        int pad = ScreenUtils.getDesignPx(activity, 20f);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackground(new RoundCorner(0xCC000000, pad / 2));
        layout.addView(new ProgressBar(activity));
        text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, 0, 0, 0);
        // The default text can be replaced later through setLoadingText.
        text.setText(HttpUtils.requesting);
        layout.addView(text);
        setContentView(layout);
        // Without a transparent background, the window's own frame would show around the rounded
        // panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setLoadingText(String loadingText) {
        text.setText(loadingText);
    }
}
