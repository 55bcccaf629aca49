/*
 * Screen controller held by an SdkActivity, which forwards its lifecycle and input callbacks here;
 * most hooks are empty for subclasses to override. The constructor registers the instance with
 * ActivityManager under its class name, and onDestroy removes it again. A "back_model" extra in
 * the launching intent names the screen that back navigation returns to. onResume takes a snapshot
 * of the extras that are left, and onBackPressed starts a new SdkActivity with "model" set to the
 * back model and that snapshot attached.
 */
package com.dalvivex.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.landaRen.support.utils.ActivityManager;
import com.dalvivex.sdk.platform.SdkActivity;

public class BaseActivity {
    protected SdkActivity mSdkActivity;
    protected Intent intent; // 初始化有intent和无intent两种情况
    protected Intent backIntent; // resume时赋值
    protected String backModel; // 在构造方法里获取, 确保只赋值一次

    public BaseActivity(SdkActivity sdkActivity) {
        this(sdkActivity, null);
    }

    /**
     * The intent is kept only when it carries a non-empty "back_model"; otherwise this.intent
     * stays null. The caller's intent is changed in place: "back_model" and "model" are removed,
     * so neither is copied into the return intent later.
     */
    public BaseActivity(SdkActivity sdkActivity, Intent intent) {
        if (intent != null) {
            String backModel = intent.getStringExtra("back_model");
            if (!TextUtils.isEmpty(backModel)) {
                this.backModel = backModel;
                intent.removeExtra("back_model");
                this.intent = intent;
                this.intent.removeExtra("model");
            }
        }
        mSdkActivity = sdkActivity;
        ActivityManager.getInstance().setActivity(getClass().getName(), sdkActivity);
    }

    /**
     * Usable only when the constructor kept the intent, because the field is otherwise null. The
     * key is removed after it is read, so copyIntent taken on a later resume no longer includes
     * it. The cast is unchecked, and type is not consulted.
     */
    protected <T> T getIntentExtras(Class<T> type, String key) {
        T t = (T) intent.getExtras().get(key);
        intent.removeExtra(key);
        return t;
    }

    /**
     * Returns null when there is no back model or no extras remain. Otherwise it returns a new
     * Intent holding copies of the remaining extras, which onBackPressed attaches to the return
     * intent.
     */
    protected Intent copyIntent() {
        if (TextUtils.isEmpty(backModel)) {
            return null;
        }
        if (intent == null || intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtras(this.intent);
        return intent;
    }

    protected String getBackModel() {
        return backModel;
    }

    protected Intent getBackData() {
        return backIntent;
    }

    public void onRestart() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        ActivityManager.getInstance().onDestroy(getClass().getName(), mSdkActivity);
    }

    public void onResume() {
        // The snapshot is taken again on every resume, so extras consumed through getIntentExtras
        // before that point are left out.
        backIntent = copyIntent();
    }

    public void finish() {

    }

    /**
     * Reads the target through getBackModel() so that subclass overrides decide it. An empty
     * result means nothing is started. startFlag adds FLAG_ACTIVITY_CLEAR_TOP to the return
     * intent.
     */
    public void onBackPressed(boolean startFlag) {
        String backModel = getBackModel();
        if (!TextUtils.isEmpty(backModel)) {
            Intent intent = new Intent(mSdkActivity, SdkActivity.class);
            intent.putExtra("model", backModel);
            if (startFlag) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (getBackData() != null) {
                intent.putExtras(getBackData());
            }
            mSdkActivity.startActivity(intent);
        }
    }

    /***
     * @return true 拦截，不允许Activity本身处理
     *         false 不拦截，Activity自己处理
     */
    public boolean interceptBackPressed() {
        return false;
    }

    public SdkActivity getSdkActivity() {
        return mSdkActivity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

}
