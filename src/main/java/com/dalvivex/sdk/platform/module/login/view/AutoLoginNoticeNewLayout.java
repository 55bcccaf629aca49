/*
 * Shows a centred, rounded dark box 200 by 200 design pixels, holding a loading image with a
 * LoadingAnimation attached. It has no text and no setters, so the constructor builds it
 * completely.
 */
package com.dalvivex.sdk.platform.module.login.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaRen.support.anim.LoadingAnimation;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.constants.Icon;

public class AutoLoginNoticeNewLayout extends RelativeLayout {

    public AutoLoginNoticeNewLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        // The box size and the 28-pixel corner radius below both go through getPx, so they scale
        // with the screen in the same way.
        RelativeLayout.LayoutParams mainLayoutParams = new LayoutParams(getPx(200), getPx(200));
        mainLayoutParams.addRule(CENTER_IN_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        int radius = getPx(28);
        mainLayout.setBackgroundDrawable(new RoundCorner(0xB3000000, radius));

        ImageView loading = new ImageView(getContext());
        LoadingAnimation loadingAnim = new LoadingAnimation(getContext(), 1000);
        loading.setAnimation(loadingAnim);
        loading.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/auto_login_loading.png"), getPx(104), getPx(104)));

        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // CENTER draws the 104-pixel icon unscaled in the middle of an image view that fills the
        // box. In a 200-pixel box this leaves about 48 design pixels on each side.
        loading.setScaleType(ImageView.ScaleType.CENTER);
        loading.setLayoutParams(loadingParams);
        mainLayout.addView(loading);
        addView(mainLayout);
    }

    private int getPx(int size) {
        return ScreenUtils.getDesignPx(getContext(), size);
    }
}
