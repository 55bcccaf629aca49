/*
 * An AlertDialog with a transparent background whose whole content is a GuestBindTipsLayout. The
 * constructors build the layout and wire its close control to dismiss. Callers supply the text and
 * the ensure-button listener, and onCreate installs the layout and sizes the window. Each time the
 * window regains focus, immersive flags are applied again so the system bars stay hidden.
 */
package com.dalvivex.sdk.platform.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.landaRen.support.utils.ScreenUtils;
import com.dalvivex.sdk.platform.module.other.view.GuestBindTipsLayout;

public class EnsureTipsDialog extends AlertDialog {

    private GuestBindTipsLayout mLayout;

    public EnsureTipsDialog(Context context, String tips, String ensureBtn) {
        super(context);
        mLayout = new GuestBindTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setButtonText(ensureBtn);
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets no text; callers fill the layout through getLayout.
     */
    public EnsureTipsDialog(Context context) {
        super(context);
        mLayout = new GuestBindTipsLayout(context);
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setEnsureListener(View.OnClickListener listener) {
        mLayout.setClickListener(listener);
    }

    /**
     * Gives callers of the no-text constructor access to the layout so they can set its content.
     */
    public GuestBindTipsLayout getLayout() {
        return this.mLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        // The soft keyboard starts hidden, and the window resizes when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The width is 560 design units converted through the support library's ScreenUtils, and
        // the height wraps the content. This runs after setContentView inside onCreate.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // IMMERSIVE_STICKY exists from API 19. The system can clear these flags when the bars are
        // shown, so they are set again on every focus gain.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private int getPx(int sourcePx) {
        return ScreenUtils.getDesignPx(getContext(), sourcePx);
    }
}
