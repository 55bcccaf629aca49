package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's player (the engine is not part of this program): the activity
 * it runs in, and the messages the SDK sends to the game, printed.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }
}
