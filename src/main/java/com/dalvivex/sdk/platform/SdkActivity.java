/*
 * Hosts one screen object per Activity: it is built by reflection from the class named in the
 * intent's "model" extra and then receives the Activity's lifecycle, result, permission,
 * configuration and key events. If no screen can be built in onCreate, the Activity closes at
 * once. On a new intent, a failed build keeps the current screen. Back is offered to the screen's
 * interceptBackPressed first, and onCodeBackPressed runs only when the screen does not consume it.
 */
package com.dalvivex.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.landaRen.support.utils.LogUtils;
import com.dalvivex.sdk.platform.module.BaseActivity;

/**
 * The one real Activity of the account SDK. It builds the screen named by the extra "model" (a
 * BaseActivity subclass with a (SdkActivity, Intent) constructor) and hands it its events.
 */
public class SdkActivity extends Activity {

    /**
     * Null only when building failed; every forward checks it first.
     */
    private BaseActivity mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = createModel(getIntent());
        // The class name may be missing or unknown, it may lack the (SdkActivity, Intent)
        // constructor, or its constructor may throw; with nothing to show, the Activity closes.
        if (mModel == null) {
            finish();
        }
    }

    /**
     * A new intent replaces the screen; the old one is destroyed after the new one is built.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent() calls return it instead of the launch
        // intent.
        setIntent(intent);
        BaseActivity model = createModel(intent);
        // A failed build leaves the current screen in place, still receiving events.
        if (model == null) {
            return;
        }
        BaseActivity old = mModel;
        mModel = model;
        // The old screen is destroyed only after mModel points to the new one, so anything its
        // onDestroy triggers reaches the new screen.
        if (old != null) {
            old.onDestroy();
        }
    }

    private BaseActivity createModel(Intent intent) {
        try {
            // Every failure lands in the catch below, including a wrong type, which throws
            // ClassCastException, and a missing extra, where Class.forName(null) throws.
            return (BaseActivity) Class.forName(intent.getStringExtra("model"))
                    .getConstructor(SdkActivity.class, Intent.class)
                    .newInstance(this, intent);
        } catch (Exception e) {
            LogUtils.w("cannot open model " + intent.getStringExtra("model"), e);
            return null;
        }
    }

    /**
     * Back from the code (back or close icon): leaves the screen for its back_model, if any,
     * without asking the screen first.
     */
    public void onCodeBackPressed() {
        if (mModel != null) {
            mModel.onBackPressed(false);
        }
        // This goes through the finish override below, so the screen's finish runs as well.
        finish();
    }

    @Override
    public void onBackPressed() {
        // A true from interceptBackPressed keeps the Activity open; with no screen, back simply
        // closes it.
        if (mModel == null || !mModel.interceptBackPressed()) {
            onCodeBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the Activity's own finish; when onCreate closes the Activity there is no
        // screen, so this step is skipped.
        if (mModel != null) {
            mModel.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mModel != null) {
            mModel.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mModel != null) {
            mModel.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mModel != null) {
            mModel.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onNewIntent has replaced a screen, only the current one gets this call; the
        // replaced one was destroyed then.
        if (mModel != null) {
            mModel.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mModel != null) {
            mModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mModel != null) {
            mModel.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mModel != null) {
            mModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The screen sees each key first; the Activity's default handling runs only when the
        // screen returns false.
        return (mModel != null && mModel.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }
}
