/*
 * Shows a two-button confirmation dialog whose body is a TwoBottomBtnLayout. Empty text arguments
 * fall back to fixed resource keys, and every text is resolved through OSTools.getString. Either
 * button first dismisses the dialog and then reports LEFT or RIGHT to the caller's OnClick.
 * onCreate installs the layout on a transparent window 560 design units wide, and each time focus
 * returns the window is put into immersive full-screen mode.
 */
package com.dalvivex.sdk.platform.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;

public class TwoBottomBtnDialog extends AlertDialog {
    /**
     * Values passed to OnClick.onClick to tell which button was pressed.
     */
    public static final int RIGHT = 1;
    public static final int LEFT = 2;
    private TwoBottomBtnLayout mLayout;

    public TwoBottomBtnDialog(Context context, final OnClick click) {
        this(context, click, null, null, null);
    }

    /**
     * click must be non-null, since it is called on each button press. The layout is built here,
     * before onCreate, so it exists when onCreate sets it as content.
     */
    public TwoBottomBtnDialog(Context context, final OnClick click, String content, String btnLeft, String btnRight) {
        super(context);
        this.mLayout = new TwoBottomBtnLayout(getContext(),
                OSTools.getString(TextUtils.isEmpty(content) ? "delete_account_notice" : content),
                OSTools.getString(TextUtils.isEmpty(btnLeft) ? "cancel" : btnLeft),
                OSTools.getString(TextUtils.isEmpty(btnRight) ? "delete_ensure" : btnRight));
        this.mLayout.setAction(new TwoBottomBtnLayout.Action() {
            @Override
            public void onLeftClick() {
                // Dismissing before the callback means the dialog is already closing if the
                // callback opens another window.
                TwoBottomBtnDialog.this.dismiss();
                click.onClick(LEFT);
            }

            @Override
            public void onRightClick() {
                TwoBottomBtnDialog.this.dismiss();
                click.onClick(RIGHT);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(this.mLayout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Width matches the layout's 560 design unit card; the transparent window background lets
        // the card's own drawable show.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getPx(int i) {
        return ScreenUtils.getDesignPx(getContext(), i);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky flags exist from API 19; they are set again whenever focus returns, so
        // the bars are hidden again after the dialog regains focus.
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

    public interface OnClick {
        void onClick(int which);
    }
}
