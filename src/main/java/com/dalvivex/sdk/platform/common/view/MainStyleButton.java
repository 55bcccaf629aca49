/*
 * Button preset to the primary style: white, centered, 28 design-pixel text on a nine-patch
 * background that switches to a pressed image. The text color can be overridden through the
 * mainStyleBtnColor key of the "all" game resource map.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.StringUtils;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.util.Map;

public class MainStyleButton extends Button {

    public MainStyleButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28));
        setGravity(Gravity.CENTER);
        // Removes the default state-list animator on API 21 and later, so pressing shows only the
        // pressed image without an elevation change.
        if (Build.VERSION.SDK_INT >= 21) {
            setStateListAnimator(null);
        }
        Drawable background = DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/btn.9.png")),
                DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/btn_pressed.9.png"))
        );
        setBackgroundDrawable(background);
        Map<String, String> data = SdkConfig.getInstance().getCurrentGameResource("all");
        // A missing or empty key keeps the white text.
        if (!TextUtils.isEmpty(data.get("mainStyleBtnColor"))) {
            setTextColor((int) StringUtils.str2Hex(data.get("mainStyleBtnColor")));
        }
    }
}
