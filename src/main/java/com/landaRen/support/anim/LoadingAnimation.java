package com.landaRen.support.anim;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Turns a view round its centre without end, once per duration in ms.
 */
public class LoadingAnimation extends RotateAnimation {

    public LoadingAnimation(Context context, int duration) {
        super(0, 360, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        setDuration(duration);
        setRepeatCount(INFINITE);
        setInterpolator(new LinearInterpolator());
    }
}
