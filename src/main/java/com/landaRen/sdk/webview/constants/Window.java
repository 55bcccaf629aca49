package com.landaRen.sdk.webview.constants;

/**
 * Window modes a page asks for with its win_mode (or mode) query parameter.
 */
public interface Window {
    enum WindowMode {
        FULLSCREEN("fullscreen");

        private final String value;

        WindowMode(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }
}
