package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard opens or closes over the given window's view: a
 * visible frame that ends more than a quarter of the root's height above the bottom counts as
 * an open keyboard.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final OnKeyboardChangedListener listener;
    private final Rect rect = new Rect();
    private boolean shown;

    public GlobalLayoutListener(View view, OnKeyboardChangedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(rect);
        int rootHeight = view.getRootView().getHeight();
        int height = rootHeight - rect.bottom;
        boolean isShown = height > rootHeight / 4;
        if (isShown != shown) {
            shown = isShown;
            listener.onChange(isShown, height, rect.bottom, rect.top);
        }
    }
}
