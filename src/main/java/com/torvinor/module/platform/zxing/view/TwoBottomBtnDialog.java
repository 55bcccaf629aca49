/*
 * A dialog that shows a message card with two bottom buttons. The constructor builds the card and
 * maps its left and right clicks to the LEFT and RIGHT codes. It closes the dialog before passing
 * the code to the caller's OnClick. The card is attached and the window is styled in onCreate.
 */
package com.torvinor.module.platform.zxing.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.landaRen.support.utils.ScreenUtils;

public class TwoBottomBtnDialog extends AlertDialog {

    /**
     * These codes are passed to OnClick.onClick to tell which of the two buttons was pressed.
     */
    public static final int RIGHT = 0x01;
    public static final int LEFT = 0x02;

    private TwoBottomBtnLayout mLayout;

    public TwoBottomBtnDialog(Context context, OnClick onClick, String title, String leftContent, String rightContent) {
        super(context);
        // The title is shown as the card's message text, and the two other strings become the left
        // and right button labels.
        mLayout = new TwoBottomBtnLayout(getContext(), title, leftContent, rightContent);
        mLayout.setAction(new TwoBottomBtnLayout.Action() {
            @Override
            public void onLeftClick() {
                // The dialog is dismissed before the callback runs, so it is already closed even
                // if the callback throws.
                dismiss();
                onClick.onClick(LEFT);
            }

            @Override
            public void onRightClick() {
                dismiss();
                onClick.onClick(RIGHT);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        // A transparent window background leaves only the card's own nine-patch visible around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A window width of 560 design units matches the card width that the layout sets.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getPx(int value) {
        return ScreenUtils.getDesignPx(getContext(), value);
    }

    public interface OnClick {
        void onClick(int which);
    }

}
