package com.landaRen.sdk.webview.common.utils;

import com.unity3d.player.UnityPlayer;

public class UnityUtils {
    /**
     * Sends a message to the engine's game object named like the web view.
     */
    public static void sendUnityMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
