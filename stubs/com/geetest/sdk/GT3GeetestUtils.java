/*
 * Stand-in for the captcha SDK (a vendor's puzzle shown in a dialog), not the real library: there is no
 * puzzle; the captcha counts as solved as soon as it is asked for, and its answer is made from the
 * challenge it was given. No dialogs are shown.
 */
package com.geetest.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Activity activity;
    private GT3ConfigBean bean;

    public GT3GeetestUtils(Activity activity) {
        this.activity = activity;
    }

    public void init(GT3ConfigBean bean) {
        this.bean = bean;
    }

    /**
     * The player taps the captcha button.
     */
    public void startCustomFlow() {
        bean.listener.onButtonClick();
    }

    /**
     * Solves the challenge set by setApi1Json.
     */
    public void getGeetest() {
        final GT3Listener listener = bean.listener;
        try {
            String challenge = bean.api1Json.optString("challenge");
            String validate = Integer.toHexString((challenge + bean.api1Json.optString("gt")).hashCode());
            final String result = new JSONObject().put("geetest_challenge", challenge)
                    .put("geetest_validate", validate).put("geetest_seccode", validate + "|jordan").toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDialogResult(result);
                }
            });
        } catch (JSONException e) {
            listener.onFailed(new GT3ErrorBean(e.toString()));
        }
    }

    public void showSuccessDialog() {
    }

    public void showFailedDialog() {
    }

    public void changeDialogLayout() {
    }

    public void destory() {
    }
}
