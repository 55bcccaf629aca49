/*
 * Shows an EnsureTipsLayout as an AlertDialog: the constructors create the layout and fill its
 * tips, button text and optional title, the setters forward the confirm listener and closeable
 * flag to it, and onCreate installs it as content and styles the window. The close button
 * dismisses the dialog, but the confirm button only runs the caller's listener, which has to
 * dismiss the dialog itself if that is wanted.
 */
package com.torvinor.module.platform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StatusBarUtils;

public class EnsureTipsDialog extends AlertDialog {

    private EnsureTipsLayout mLayout;

    public EnsureTipsDialog(Context context, String tips, String buttonText) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setButtonText(buttonText);
    }

    public EnsureTipsDialog(Context context, String tips, String buttonText, String title) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setTitle(title);
        mLayout.setButtonText(buttonText);

    }

    /**
     * Works before show() because mLayout exists from construction.
     */
    public void setEnsureListener(View.OnClickListener listener) {
        mLayout.setClickListener(listener);
    }

    public void setCloseable(boolean closeable) {
        mLayout.setCloseable(closeable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A transparent window background lets the layout's own card background show; the 560-unit
        // window width matches the card width set in EnsureTipsLayout.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setLayout(getPx(560), WindowManager.LayoutParams.WRAP_CONTENT);

        StatusBarUtils.setTransparent(getWindow());
    }

    private int getPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }

}
