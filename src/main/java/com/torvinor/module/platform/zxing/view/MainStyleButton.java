/*
 * A button with a fixed dark text colour, a text size scaled from 30 design units and a nine-patch
 * background that has separate normal and pressed images.
 */
package com.torvinor.module.platform.zxing.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

public class MainStyleButton extends Button {

    public MainStyleButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextColor(0xFF333332);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 30.0F));
        setGravity(Gravity.CENTER);
        // The state list animator exists only from Lollipop, so it is cleared only there, which
        // removes the default press animation from the custom background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
        setBackgroundDrawable(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn.9.png"),
                DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png")
        ));
    }
}
