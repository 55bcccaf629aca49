/*
 * Receives whether the soft keyboard is shown, its height, and the window's bottom and top.
 */
package com.landaRen.sdk.webview.common.system.software.keyboard;

public interface OnKeyboardChangedListener {
    void onChange(boolean keyboardShown, int height, int windowBottom, int windowTop);
}
