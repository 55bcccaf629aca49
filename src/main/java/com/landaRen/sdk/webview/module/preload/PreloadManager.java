package com.landaRen.sdk.webview.module.preload;

import android.app.Activity;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.constants.WebConfig;

/**
 * Loads the preload page in a web view that is never shown.
 */
public class PreloadManager {
    public static final String PRELOAD_WEBVIEW_NAME = "preload_webview_name";

    public static void load(Activity activity) {
        MiHoYoWebview.init(activity, PRELOAD_WEBVIEW_NAME);
        MiHoYoWebview.load(PRELOAD_WEBVIEW_NAME, WebConfig.getPreloadUrl(activity));
    }
}
