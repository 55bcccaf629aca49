package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's player (the engine is not part of this program): the activity
 * it runs in, and the messages the SDK sends to the game, printed.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    /** What was sent, {gameObject, methodName, message} each. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }
}
