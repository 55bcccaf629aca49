/*
 * Runs no engine and sets no content view, unlike Unity's own UnityPlayerActivity, which builds
 * the UnityPlayer view that hosts the game; this one only marks itself current, starts ComboSDK
 * and forwards its hooks to FrameworkHandler.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.ComboCallback;
import com.torvinor.framework.ComboSDK;
import com.torvinor.framework.base.FrameworkHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's activity in the engine: it starts the SDK, passes on the hooks that
 * ComboSDK doesn't get from the lifecycle callbacks, and sends each result to the game's "ComboSDK"
 * object as {"funcName":…,"data":…}.
 */
public class UnityPlayerActivity extends Activity {
    /** Where the results go; a host may set another before the activity is created. */
    public static ComboCallback callback = (funcName, data) -> {
        try {
            String message = new JSONObject().put("funcName", funcName).put("data", data).toString();
            UnityPlayer.UnitySendMessage("ComboSDK", "OnCallback", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    };

    private final FrameworkHandler handler = FrameworkHandler.Companion.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        ComboSDK.init(this, callback);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handler.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handler.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.onDetachedFromWindow();
    }
}
