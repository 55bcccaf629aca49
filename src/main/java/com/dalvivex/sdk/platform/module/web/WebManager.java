/*
 * Opens a web page by starting SdkActivity with extras that tell it to host WebActivity, launched
 * from the activity held by SdkConfig. The shorter load overloads default the type to 1 and turn
 * on FLAG_ACTIVITY_CLEAR_TOP, and the six-argument form builds and starts the Intent.
 */
package com.dalvivex.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.support.utils.LogUtils;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.config.SdkConfig;

public class WebManager {

    /**
     * Holder class: INSTANCE is created when getInstance first touches Inner, and JVM class
     * initialisation makes that happen at most once, even across threads.
     */
    private static class Inner {
        private static final WebManager INSTANCE = new WebManager();
    }

    public static WebManager getInstance() {
        return Inner.INSTANCE;
    }

    public void load(String url, String modelName, Intent data, String title) {
        load(url, modelName, data, 1, title);
    }

    public void load(String url, String modelName, Intent data, int type, String title) {
        load(url, modelName, data, type, title, true);
    }
    public void load(String url, String modelName, Intent data, int type, String title, boolean addFlagClearTop) {
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        // back_model and the caller's data extras are added only with a non-empty model name;
        // otherwise data is ignored.
        if (!TextUtils.isEmpty(modelName)) {
            intent.putExtra("back_model", modelName);
            if (data != null) {
                intent.putExtras(data);
            }
        }
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.web.WebActivity");
        intent.putExtra("dialog_style", false);
        // type, title and web_url are the extras WebActivity's constructor reads back.
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (addFlagClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("web_url", url);
        LogUtils.d("load url:" + url);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

}
