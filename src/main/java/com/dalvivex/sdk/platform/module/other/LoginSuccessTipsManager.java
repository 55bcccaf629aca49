/*
 * Shows a login success banner that slides down from above the top of the screen, stays for two
 * seconds, slides back up and then removes its window. show wraps the banner in a RelativeLayout
 * parent, adds that parent to the WindowManager as its own window at the top centre, and starts
 * the first TranslateAnimation. That animation's listener chains the delay, the return animation
 * and the removal. The singleton's fields carry state between calls: the notch status bar height,
 * the cached slide distance and the WindowManager from the latest call.
 */
package com.dalvivex.sdk.platform.module.other;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.module.other.view.LoginSuccessTipsLayout;

/**
 * 登录成功提示
 */
public class LoginSuccessTipsManager {

    /**
     * Bound to the Looper of the thread that first calls getInstance. The delayed hide step is
     * posted to it.
     */
    private Handler mMainHandler;
    private WindowManager mWm;
    private int tipsHeight;
    private int height;
    /**
     * Set only when positive and never reset, so once a portrait notch screen has been seen, the
     * extra offset stays for later calls.
     */
    private int liuHaiStatusHeight;

    private LoginSuccessTipsManager() {
        mMainHandler = new Handler(Looper.myLooper());
    }

    public static LoginSuccessTipsManager getInstance() {
        return Inner.INSTANCE;
    }


    private static class Inner {
        private static final LoginSuccessTipsManager INSTANCE = new LoginSuccessTipsManager();
    }

    public void show() {
        Activity activity = SdkConfig.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // Only a portrait activity for which LiuHaiScreenUtils.deal returns true adds the status
        // bar height. That height then feeds getMarginTop and the banner's distance from the top.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && LiuHaiScreenUtils.deal(SdkConfig.getInstance().getActivity(), false)) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            if (statusBarHeight > 0) {
                liuHaiStatusHeight = statusBarHeight;
            }
        }
        mWm = (WindowManager) SdkConfig.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);

        LoginSuccessTipsLayout layout = new LoginSuccessTipsLayout(activity);
        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(layout);
        parent.setMinimumWidth(ScreenUtils.getLayoutWidth(activity));

        // Computed only on the first show and reused after that, so a later change of orientation
        // or notch offset does not move the end position.
        if (height == 0) {
            height = layout.getDistance2Top(liuHaiStatusHeight, getMarginTop());
        }
        tipsHeight = getPx(90);
        // Starts one banner height above its slot, hidden, and ends height pixels down. For
        // example, with tipsHeight 90 and height 60 it moves from -90 to 60 in 500 ms, and
        // fillAfter keeps it at 60.
        final Animation animation = new TranslateAnimation(0, 0, -tipsHeight, height);
        animation.setDuration(500);
        animation.setFillAfter(true);
        setAniListener(animation, layout);

        WindowManager.LayoutParams params = getLayoutParams(layout);
        mWm.addView(parent, params);
        layout.startAnimation(animation);
        animation.startNow();
    }

    private WindowManager.LayoutParams getLayoutParams(LoginSuccessTipsLayout layout) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.width = ScreenUtils.getLayoutWidth(SdkConfig.getInstance().getActivity());
        // The window height is the banner plus its top distance, recomputed here. With 90 and 60
        // the window is 150 pixels tall, so the banner at its end position fits at the bottom.
        params.height = getPx(90) + layout.getDistance2Top(liuHaiStatusHeight, getMarginTop());
        params.format = PixelFormat.RGBA_8888;
        // The banner takes no key focus, lets touches outside it reach the windows behind, keeps
        // the screen on while shown, and may extend past the screen limits.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


        // layoutInDisplayCutoutMode exists from Android P onward. SHORT_EDGES lets the window draw
        // into a cutout on the short edges of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        return params;
    }

    private void setAniListener(final Animation animation, final LoginSuccessTipsLayout mTipsView) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in ends, waits 2000 ms on mMainHandler, then runs the reverse
                // animation from height back to -tipsHeight.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, height, -tipsHeight);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The banner's parent is the window root added in show. Removal is
                                // skipped once the banner has no parent, and any exception from
                                // removeViewImmediate is printed and ignored.
                                if (mWm != null && mTipsView != null && mTipsView.getParent() != null) {
                                    try {
                                        mWm.removeViewImmediate((View) mTipsView.getParent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        if (mTipsView != null) {
                            mTipsView.startAnimation(animation);
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private int getMarginTop() {
        // Portrait uses 50 design pixels plus the notch height, and any other orientation uses 30.
        // For example, a 40-pixel status bar in portrait gives getPx(50) + 40.
        return SdkConfig.getInstance().getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? getPx(50) + liuHaiStatusHeight : getPx(30);
    }

    private int getPx(int size) {
        // Converts design sizes against SdkConfig's current activity, so show's null check on that
        // activity also protects this call.
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(SdkConfig.getInstance().getActivity(), size);
    }

    public void showOld() {
    }
}
